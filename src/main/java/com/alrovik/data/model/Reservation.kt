package com.alrovik.data.model

/** A table booking, with the restaurant it is at. */
data class Reservation(
    var id: Int = 0,
    var status: String? = null,
    var card_id: String? = null,
    var booking_amount: String? = null,
    var card_view: CardView? = null,
    var customer_name: String? = null,
    var booking_email: String? = null,
    var booking_phone: String? = null,
    var guest_count: Int = 0,
    var booking_date: String? = null,
    var booking_time: String? = null,
    var booking_instruction: String? = null,
    var restaurant: BusinessRestaurant? = null,
)
