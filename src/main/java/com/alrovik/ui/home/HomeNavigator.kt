/*
 * The calls the home screen's layouts and lists make on whatever is set as the view model's
 * navigator; none of them returns a value.
 */
package com.alrovik.ui.home

import com.alrovik.data.model.Menu

/** What the home screen's views and lists ask of the fragment. */
interface HomeNavigator {
    /**
     * data is untyped, so the implementer decides what the clicked row holds.
     */
    fun menuItemClick(position: Int, data: Any)
    fun addItemToCart(menuItem: Menu, position: Int)
    fun decrementItemFromCart(menuItem: Menu, position: Int)
    fun updateCheckoutLayout()
    fun ivSearchPostcode()
    fun ivCloseSearchMenu()
    fun llDineinClick()
    fun llCustomPickupClick()
    fun llCustomDeliveryClick()
    fun ivCloseSearchPostcode()
    fun profileClick()
    fun locationChange()
    fun ivBackArrowClick()
    fun ivCurrentLocationClick()
    fun checkoutClick()
    fun shareApp()
    fun ivReservationClick()
    fun miniSnippetClick()
    fun reservationClick()
}
