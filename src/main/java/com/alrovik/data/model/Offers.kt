/*
 * Models the offers of one restaurant, which getAllOffers returns as the data of its envelope.
 * AllOffers keeps six separate lists: three keyed by a weekday string, and three keyed by an
 * offer_from and offer_to date range. Each entry class carries its own delivery_type, pickup_type
 * and dinein_type flags for the three order types. Every property has a default, so each class
 * also has a no-argument constructor.
 */
package com.alrovik.data.model

/** One offer card of the home screen. */
data class OfferSimplify(var title: String? = null, var subtitle: String? = null)

/** The restaurant's offers: by weekday, and by date range (dates "yyyy-MM-dd"). */
data class AllOffers(
    var day_offers: List<DayOffer>? = null,
    var day_product_offers: List<DayProductOffer>? = null,
    var day_price_offers: List<DayPriceOffer>? = null,
    var offers: List<Offer>? = null,
    var product_offers: List<ProductOffer>? = null,
    var price_offers: List<PriceOffer>? = null,
)

/**
 * Keyed by the day string, not by dates; offer_amount stays a String as sent, unlike the Double
 * purchase_price.
 */
data class DayOffer(
    var day: String? = null, var status: Boolean = false, var day_offer_type: String? = null,
    var offer_amount: String? = null, var purchase_price: Double = 0.0,
    var delivery_type: Boolean = false, var pickup_type: Boolean = false, var dinein_type: Boolean = false,
)

/**
 * Points at a menu item through menu_id and at an offer through offer_id, both plain Ints that
 * default to 0.
 */
data class DayProductOffer(
    var day_product: String? = null, var status: Boolean = false, var offer_qty: Int = 0, var offer_id: Int = 0,
    var product_qty: Int = 0, var menu_id: Int = 0,
    var delivery_type: Boolean = false, var pickup_type: Boolean = false, var dinein_type: Boolean = false,
)

/**
 * Shaped like DayProductOffer, but it holds a purchase_price where that class holds a menu item.
 */
data class DayPriceOffer(
    var day: String? = null, var status: Boolean = false, var offer_qty: Int = 0, var offer_id: Int = 0,
    var purchase_price: Double = 0.0,
    var delivery_type: Boolean = false, var pickup_type: Boolean = false, var dinein_type: Boolean = false,
)

/**
 * Has a first_user part and a normal part, each with its own percentage and price that default to
 * 0.0.
 */
data class Offer(
    var offer_from: String? = null, var offer_to: String? = null, var first_user: String? = null,
    var free_percentage: Double = 0.0, var free_price: Double = 0.0, var normal: String? = null,
    var normal_percentage: Double = 0.0, var normal_price: Double = 0.0,
    var delivery_type: Boolean = false, var pickup_type: Boolean = false, var dinein_type: Boolean = false,
)

/**
 * The date-range form of DayProductOffer: offer_from and offer_to take the place of day_product.
 */
data class ProductOffer(
    var offer_from: String? = null, var offer_to: String? = null, var status: Boolean = false,
    var offer_qty: Int = 0, var offer_id: Int = 0, var product_qty: Int = 0, var menu_id: Int = 0,
    var delivery_type: Boolean = false, var pickup_type: Boolean = false, var dinein_type: Boolean = false,
)

/**
 * The date-range form of DayPriceOffer.
 */
data class PriceOffer(
    var offer_from: String? = null, var offer_to: String? = null, var status: Boolean = false,
    var offer_qty: Int = 0, var offer_id: Int = 0, var purchase_price: Double = 0.0,
    var delivery_type: Boolean = false, var pickup_type: Boolean = false, var dinein_type: Boolean = false,
)
