package com.alrovik.data.model

/** The logged-in user's profile. */
data class UserDetails(
    var id: Int = 0,
    var first_name: String? = null,
    var last_name: String? = null,
    var username: String? = null,
    var phone: String? = null,
    var image_url: String? = null,
    var referral_code: String? = null,
    var total_earn_point: Int = 0,
    var wallet_amount: Double = 0.0,
    var first_user: String? = null,
)
