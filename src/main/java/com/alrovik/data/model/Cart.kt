package com.alrovik.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One item of the cart (Room table "cart"); dine-in items are kept apart by is_dinein. */
@Entity(tableName = "cart")
data class CartItem(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var menu_id: Int = 0,
    var restaurant_id: Int = 0,
    var menu_name: String? = null,
    var price: Double = 0.0,
    var quantity: Int = 0,
    var delivery: Boolean = true,
    var pickup: Boolean = true,
    var is_dinein: Boolean = false,
)

/** The cart's total price and item count. */
data class CartSummary(var total: Double = 0.0, var items: Int = 0)

/** The cart snippet of the home screen. */
class RestaurantMiniSnippet {
    /**
     * Display text, unlike CartSummary.items, which is a count; null until set.
     */
    var items: String? = null
    var total: Double = 0.0
}
