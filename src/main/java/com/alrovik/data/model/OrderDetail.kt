package com.alrovik.data.model

/** One order as the track-order screen shows it (amounts in the restaurant's currency). */
data class OrderDetail(
    var id: Int = 0,
    var status: String? = null,
    var order_type: String? = null,
    var preparation: String? = null,
    var payment_method: String? = null,
    var card_view: CardView? = null,
    var order_sub_total: Double = 0.0,
    var service_charge: Double = 0.0,
    var voucher_amount: Double = 0.0,
    var offer_amount: Double = 0.0,
    var reward_used: String? = null,
    var reward_offer: Double = 0.0,
    var reward_offer_percentage: Double = 0.0,
    var driver_tip: Double = 0.0,
    var delivery_charge: Double = 0.0,
    var charity_amount: Double = 0.0,
    var charity_message: String? = null,
    var wallet_amount: Double = 0.0,
    var order_grand_total: Double = 0.0,
    var order_description: String? = null,
    var delivery_instruction: String? = null,
    var surcharges: ArrayList<Surcharges> = ArrayList(),
    var cart_view: ArrayList<HistoryCart>? = null,
    var reviews: Review? = null,
)

/** The card an order or booking was paid with: its brand and last digits. */
data class CardView(var card_brand: String? = null, var card_number: String? = null)

/** A customer's review of an order. */
data class Review(var customer_id: Int = 0, var rating: Int = 0, var message: String? = null)

/** One ordered item: name, quantity, the add-ons chosen and the line's price. */
data class HistoryCart(
    var menu_name: String? = null,
    var quantity: Int = 0,
    var addons: String? = null,
    var total_price: Double = 0.0,
)

/**
 * One extra charge listed under surcharges; the amount defaults to 0.0, so a missing value adds
 * nothing.
 */
data class Surcharges(var surcharge_name: String? = null, var surcharge_amount: Double = 0.0)

/** How an order was paid ("stripe", "paypal", "cod", "wallet", "credit") and the card's brand. */
class PaymentMethod {
    /**
     * Compared against the exact lowercase strings listed above; null when the server sends none.
     */
    var type: String? = null
    var card_brand: String? = null
}
