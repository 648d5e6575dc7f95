package com.alrovik.data.model

/** An order of the user; no order_type means a dine-in order. reviews is null until reviewed. */
data class OrderHistory(
    var id: Int = 0,
    var status: String? = null,
    var order_type: String? = null,
    var reviews: Any? = null,
)
