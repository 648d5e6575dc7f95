package com.alrovik.data.model

import java.io.Serializable

/** A menu item; equal by id (findMenuItemById looks items up with an id-only probe). */
data class Menu(
    var id: Int = 0,
    var menu_name: String? = null,
    var price: Double = 0.0,
    var price_option: String? = null,
    var menu_addon: String? = null,
    var featured: String? = null,
    var category_id: Int = 0,
    /** Whether the item is offered for delivery and for pickup orders. */
    var delivery: Boolean = true,
    var pickup: Boolean = true,
) : Serializable {
    /**
     * Only id counts, so two items with different names or prices are equal, and a set keeps
     * whichever came first.
     */
    override fun equals(other: Any?) = other is Menu && other.id == id
    /**
     * Must agree with equals; hashing by id alone keeps HashSet and HashMap lookups consistent.
     */
    override fun hashCode() = id
}

/** One menu section as the server sends it: a category with its items. */
data class RestaurantMenuSection(var id: Int = 0, var category_name: String? = null, var menu: ArrayList<Menu>? = null) :
    Serializable

/** A category of the menu strip and a section header of the menu; equal by category_id. */
class Category() {
    var category_name: String? = null
    var category_id: Int = 0
    var menuNew: List<Menu>? = null

    /**
     * Sets name and id only; menuNew stays null.
     */
    constructor(name: String, id: Int) : this() {
        category_name = name
        category_id = id
    }

    /**
     * Name and items are ignored, so a strip entry and a section header with the same category_id
     * match.
     */
    override fun equals(other: Any?) = other is Category && other.category_id == category_id
    override fun hashCode() = category_id
}

/** A header row of the menu list; addonId 1 opens the full-screen menu search. */
data class Header(var addonId: Int = 0)
