package com.alrovik.ui.home

import android.location.Geocoder
import android.location.Location
import android.util.Log
import android.view.View
import com.alrovik.common.CommonFunctions
import com.alrovik.data.model.CartItem
import com.alrovik.data.model.CartSummary
import com.alrovik.data.model.Menu
import com.alrovik.ui.base.Application
import com.alrovik.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The home screen's work on the Room cart and its follow-ups on the screen. Database work runs on
// IO (Room rejects the main thread); view work on Main.

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** The user's last known coordinates; this app keeps none, so 0,0 (they are only logged). */
class LoginUserCurrentLocation {
    var lat = 0.0
    var lon = 0.0
}

object CommonUtils {
    /** One error-level log line: the first value is the tag, the others make the message. */
    fun showLogE(vararg values: Any?) {
        Log.e(values.firstOrNull().toString(), values.drop(1).joinToString(""))
    }
}

/**
 * Both !! throw if the database or its cart DAO does not exist yet, so these tasks need the app
 * database built first.
 */
private fun cartDao() = Application.appDatabase!!.cartDao()!!

/** One more of menuItem in the cart; a cart of another restaurant is emptied first. */
suspend fun addItemToCartTask(menuItem: Menu, fragment: HomeFragment, position: Int) {
    // Without a restaurant on the fragment nothing is added and nothing refreshes.
    val restaurant = fragment.restaurant ?: return
    val dao = cartDao()
    // The cart holds one restaurant's items: any other restaurant id clears every row before this
    // item goes in.
    if (dao.getRestaurantId() != restaurant.id) dao.nukeTable()
    val item = dao.getItem(menuItem.id)
    // An existing row gains one; a new row starts at quantity 1.
    if (item != null) dao.update(item.copy(quantity = item.quantity + 1))
    else dao.insert(CartItem(0, menuItem.id, restaurant.id, menuItem.menu_name, menuItem.price, 1, menuItem.delivery, menuItem.pickup))
    // Saved on every add, so the order restaurant always follows the cart's restaurant.
    fragment.myPreferences.saveOrderRestaurantDetail(restaurant)
    // The views change only after the database writes, and on Main.
    withContext(Dispatchers.Main) { refreshCart(fragment) }
}

/** One fewer of menuItem; the row goes at zero, and an empty cart has no order restaurant. */
suspend fun decrementItemFromCartTask(menuItem: Menu, fragment: HomeFragment, position: Int) {
    val dao = cartDao()
    // An item not in the cart changes nothing and refreshes nothing.
    val item = dao.getItem(menuItem.id) ?: return
    // At quantity 1 the row is deleted rather than kept at 0.
    if (item.quantity > 1) dao.update(item.copy(quantity = item.quantity - 1)) else dao.delete(listOf(item))
    // Checked after the write, so removing the last item also clears the saved restaurant.
    if (dao.getItems().isEmpty()) fragment.myPreferences.deleteOrderRestaurant()
    withContext(Dispatchers.Main) { refreshCart(fragment) }
}

/** After a cart change: the rows' counts, the checkout bar, the snippets and the badge. */
private fun refreshCart(fragment: HomeFragment) {
    fragment.menuAdapter?.notifyDataSetChanged()
    fragment.updateCheckoutLayout()
    CommonFunctions.notifyCartCount(fragment.context)
}

/** The checkout bar: shown with the total and the item count while the cart has items. */
fun updateCheckoutLayoutMain(cartSummary: CartSummary, fragment: HomeFragment) {
    // Zero items hide the bar; the total and count are still set.
    fragment.llCheckout?.visibility = if (cartSummary.items > 0) View.VISIBLE else View.GONE
    fragment.tvTotal?.text = Application.currencySymbol + Application.format(cartSummary.total)
    fragment.tvCartCount?.text = cartSummary.items.toString()
    fragment.updateMiniView()
}

fun updateCheckoutLayoutError(fragment: HomeFragment) {
    fragment.llCheckout?.visibility = View.GONE
}

/** The menu-item screen added to the cart. */
fun addItemCartDialogListenerMain(fragment: HomeFragment) = refreshCart(fragment)

fun manageLastOrderClickMain(fragment: HomeFragment) = fragment.updateMiniView()

suspend fun runCustomPickup(fragment: HomeFragment) = runCustomType(fragment, "pickup")

suspend fun runCustomDelivery(fragment: HomeFragment) = runCustomType(fragment, "delivery")

/** Switches to an enabled tab's order type; cart items it does not offer are named first. */
private suspend fun runCustomType(fragment: HomeFragment, orderType: String) {
    val tab = if (orderType == "pickup") fragment.llCustomPickup else fragment.llCustomDelivery
    // A missing or disabled tab ignores the click.
    if (tab?.isEnabled != true) return
    // Only the DAO read runs on IO; the filter runs back on the caller's dispatcher.
    val unavailable = withContext(Dispatchers.IO) { cartDao().getItems() }
        .filter { if (orderType == "pickup") !it.pickup else !it.delivery }
    // The warning lets the user confirm; removeUnavailableCartItems then does the switch.
    if (unavailable.isNotEmpty()) fragment.showOtherRestaurantCartWarning(unavailable, orderType)
    else selectOrderType(fragment, orderType)
}

/** Selects orderType's tab (which loads its menu); the other tab, if enabled, shows unselected. */
private fun selectOrderType(fragment: HomeFragment, orderType: String) {
    val pickup = orderType == "pickup"
    // 1 selects a tab; 2 shows it unselected.
    if (pickup) fragment.pickupType(1) else fragment.deliveryType(1)
    if ((if (pickup) fragment.llCustomDelivery else fragment.llCustomPickup)?.isEnabled == true) {
        if (pickup) fragment.deliveryType(2) else fragment.pickupType(2)
    }
}

/** Confirmed: the items not offered for orderType leave the cart, then orderType is selected. */
suspend fun removeUnavailableCartItems(data: List<CartItem>?, orderType: String, fragment: HomeFragment) {
    // No dispatcher switch here, so the caller must already be off the main thread; null data
    // deletes nothing.
    cartDao().delete(data.orEmpty())
    if (cartDao().getItems().isEmpty()) fragment.myPreferences.deleteOrderRestaurant()
    withContext(Dispatchers.Main) {
        selectOrderType(fragment, orderType)
        refreshCart(fragment)
    }
}

/** The device's geocoder names the location's postcode, which is then looked up as a typed one is; none, a toast. */
internal fun HomeFragment.onLocationFound(location: Location?) {
    // Dismissed first, so the dialog closes on every outcome, including a null location.
    progressDialog.dismiss()
    @Suppress("DEPRECATION")
    val postcode = location?.let { Geocoder(requireContext()).getFromLocation(it.latitude, it.longitude, 1)?.firstOrNull()?.postalCode }
    if (postcode == null) return showToast("Unable to find your location", requireActivity())
    searchPostcode(postcode)
}
