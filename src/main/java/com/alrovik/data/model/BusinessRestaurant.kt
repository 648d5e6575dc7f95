package com.alrovik.data.model

import java.io.Serializable

/** The restaurant this app is for (cached in preferences; passed as a navigation argument). */
data class BusinessRestaurant(
    var id: Int = 0,
    var restaurant_name: String? = null,
    var sub_domain: String = "",
    var android_theme: String? = null,
    var status: Boolean? = null,
    var restaurant_status: String? = null,
    var online_order: String? = null,
    var restaurant_delivery: String? = null,
    var restaurant_pickup: String? = null,
    var restaurant_booktable: String? = null,
    var dine_in: Boolean = false,
    var image_type: String? = null,
    var pickup_estimate_time: String? = null,
    var estimate_time: String? = null,
    var reward_option: String? = null,
    var wallet_payment: String? = null,
    var dinein_wallet_payment: String? = null,
    var allergies: List<String>? = null,
    var promoBanner: String? = null,
    /** The menu sections of the order type last loaded (filled by the home screen). */
    var restaurant_menus: ArrayList<RestaurantMenuSection> = ArrayList(),
) : Serializable
