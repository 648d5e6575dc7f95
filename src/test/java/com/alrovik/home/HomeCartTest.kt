/*
 * Tests the home screen's cart and the flows that leave it, on top of HomeSupport's helpers for
 * opening home, tapping menu rows and reading views. Before openHome, each test seeds the cart,
 * preferences, Robolectric's permission, location or network shadows, or the stub's JSON state. It
 * then acts through clicks, navigation or broadcasts and polls until the cart, the visible texts
 * or the destination match. LeedsGeocoder replaces Geocoder only in the test configured with it,
 * and returns one fixed postcode.
 */
package com.alrovik.home

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alrovik.R
import com.alrovik.common.Constants
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.CartItem
import com.alrovik.data.model.Postcode
import com.alrovik.ui.home.HomeFragment
import com.alrovik.ui.main.MainActivity
import com.google.gson.JsonNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Locale
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Home, part 2: the cart, checkout, snippets, postcode, location, dine-in, booking and push refresh. */
@RunWith(RobolectricTestRunner::class)
class HomeCartTest : HomeSupport() {
    private val SAMOSA = "Vegetable Samosa"
    private val app: android.app.Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Only the menu id, restaurant, name, price, quantity and pickup flag vary; the first argument
     * is always 0 and the seventh always true.
     */
    private fun item(menuId: Int, name: String, price: Double, qty: Int = 1, restaurantId: Int = 1, pickup: Boolean = true) =
        CartItem(0, menuId, restaurantId, name, price, qty, true, pickup)

    /**
     * Menu id 102 at 3.0 each, so n samosas total 3.0 × n, for example £6.00 for two.
     */
    private fun samosa(qty: Int = 1) = item(102, SAMOSA, 3.0, qty)

    /**
     * The first stub order is the one the snippets show as Order #501.
     */
    private fun lastOrder() = backend.state.getAsJsonArray("orders")[0].asJsonObject

    private fun snippets() = texts(view(R.id.rvSnippetItems))

    @Test
    fun simpleItemToCart() {
        openHome()
        tapRow(SAMOSA)
        // The first tap adds one, the row must show its count, and the checkout bar must appear.
        waitUntil { cart().singleOrNull()?.quantity == 1 && shown(R.id.llCheckout) && "1" in rowTexts(SAMOSA) }
        tapRow(SAMOSA)
        // Two samosas at 3.0 each make the £6.00 total.
        waitUntil { cart().single().quantity == 2 && text(R.id.tvTotal) == "£6.00" }
        // Adding an item also records restaurant 1 as the order's restaurant.
        assertEquals(1, preferences.orderRestaurantDetail?.id)
    }

    @Test
    fun itemWithOptionsOpensItemScreen() {
        openHome()
        tapRow("Chicken Curry")
        waitUntil { destination() == R.id.menuitem }
        // The menu argument carries the item as a JSON string.
        assertTrue("\"menu_name\":\"Chicken Curry\"" in args().getString("menu")!!)
        addToCart(item(201, "Chicken Curry", 9.5))
        // The item screen's own work is done by hand: the line is added, the fragment result it
        // sends is posted, and the back stack is popped, after which home must show the £9.50
        // total.
        activity().supportFragmentManager.setFragmentResult("menu_item_add", Bundle())
        navHost().navController.popBackStack()
        home = waitForDestination(R.id.home) as HomeFragment
        waitUntil { text(R.id.tvTotal) == "£9.50" && shown(R.id.llCheckout) && preferences.orderRestaurantDetail?.id == 1 }
    }

    @Test
    fun replacesOtherRestaurantsCart() {
        // A line from restaurant 2 is in the cart before home opens; tapping a samosa at
        // restaurant 1 must leave only the samosa, at £3.00.
        addToCart(item(900, "Other Curry", 7.0, restaurantId = 2))
        openHome()
        tapRow(SAMOSA)
        waitUntil { cart().map { it.menu_name } == listOf(SAMOSA) && text(R.id.tvTotal) == "£3.00" }
    }

    @Test
    fun minusAndEmptyCart() {
        addToCart(samosa(2))
        // The order restaurant is saved so that emptying the cart can be seen to clear it.
        preferences.saveOrderRestaurantDetail(BusinessRestaurant(id = 1))
        openHome(ready = { "2" in rowTexts(SAMOSA) })
        tapRow(SAMOSA, R.id.ivMinus)
        waitUntil { cart().single().quantity == 1 && "1" in rowTexts(SAMOSA) }
        tapRow(SAMOSA, R.id.ivMinus)
        // Removing the last item clears the cart, the minus button, the checkout bar and the order
        // restaurant.
        waitUntil { cart().isEmpty() && !shown(R.id.ivMinus) && !shown(R.id.llCheckout) && preferences.orderRestaurantDetail == null }
    }

    @Test
    fun guestBarAndLogin() {
        openHome(user = null)
        tapRow(SAMOSA)
        waitUntil { cart().size == 1 }
        tapRow(SAMOSA)
        // The badge is a static view on MainActivity, and it counts quantities, so two of one item
        // show 2.
        waitUntil { text(R.id.tvTotal) == "£6.00" && MainActivity.tvCartItemsCountBadge?.text == "2" }
        click(R.id.llCheckout)
        waitUntil { destination() == R.id.login }
    }

    @Test
    fun checkoutOpensCart() {
        openHome()
        tapRow(SAMOSA)
        waitUntil { shown(R.id.llCheckout) }
        click(R.id.llCheckout)
        waitUntil { destination() == R.id.cart_checkout }
        // With no other choice made, checkout opens with the delivery order type.
        assertEquals("delivery", args().getString("orderType"))
    }

    @Test
    fun checkoutWhenClosed() {
        backend.state.remove("time_slots")
        restaurant().apply { addProperty("restaurant_delivery", "no"); addProperty("restaurant_pickup", "no"); addProperty("restaurant_status", "close") }
        // Waiting for the time-slots request makes sure the click sees a restaurant with no slots,
        // no delivery and no pickup.
        openHome(ready = { backend.requests.any { it.endsWith("/time-slots") } })
        click(R.id.llCheckout)
        waitUntil { destination() == R.id.resclose }
        assertEquals("Unfortunately, Alrovik Kitchen is currently closed", args().getString("message"))
        // The closed screen is told not to go back.
        assertFalse(args().getBoolean("shouldGoBack"))
    }

    @Test
    fun snippetsAndBadge() {
        addToCart(samosa(2))
        openHome(ready = { "2 items" in snippets() })
        // The first snippet page shows the cart's item count and total, two samosas and £6.00; the
        // second shows the last order and its status.
        assertEquals(listOf("2 items", "£6.00"), snippets())
        assertEquals("2", MainActivity.tvCartItemsCountBadge!!.text)
        view<RecyclerView>(R.id.rvSnippetItems).scrollToPosition(1)
        waitUntil { snippets() == listOf("Order #501", "preparing") }
    }

    @Test
    fun failedOrReviewedOrderHidden() {
        // A failed order and a delivered one that already has a review are both left out, so with
        // an empty cart there is no snippet at all.
        lastOrder().addProperty("status", "failed")
        backend.state.getAsJsonArray("orders").add(com.google.gson.JsonParser.parseString(
            """{"id":400,"user_id":1,"restaurant_id":1,"status":"delivered","order_type":"pickup","reviews":{"rating":5}}"""))
        openHome(ready = { backend.requests.any { it.endsWith("/orders") } })
        waitUntil { !shown(R.id.llMiniSnippet) }
        assertEquals(0, view<RecyclerView>(R.id.rvSnippetItems).adapter!!.itemCount)
    }

    @Test
    fun storedLastOrderEmptiesCart() {
        addToCart(samosa())
        // A stored lastOrderId empties the cart on opening and clears both the id and the order
        // restaurant.
        preferences.lastOrderId = "501"
        preferences.saveOrderRestaurantDetail(BusinessRestaurant(id = 1))
        openHome()
        waitUntil { cart().isEmpty() && preferences.lastOrderId == null && preferences.orderRestaurantDetail == null }
    }

    @Test
    fun snippetOpensTrackOrder() {
        // A delivered order's snippet opens tracking with shouldRate set.
        lastOrder().addProperty("status", "delivered")
        openHome(ready = { "Order #501" in snippets() })
        clickText(view(R.id.rvSnippetItems), "Order #501")
        waitUntil { destination() == R.id.track_order }
        assertEquals("501", args().getString("orderId"))
        assertTrue(args().getBoolean("shouldRate"))
    }

    @Test
    fun dineInSnippetOpensReceipt() {
        // An order with no order type counts as dine-in, so its snippet opens the receipt without
        // rating.
        lastOrder().add("order_type", JsonNull.INSTANCE)
        openHome(ready = { "Order #501" in snippets() })
        clickText(view(R.id.rvSnippetItems), "Order #501")
        waitUntil { destination() == R.id.order_receipt }
        assertEquals("501", args().getString("orderId"))
        assertFalse(args().getBoolean("shouldRate"))
    }

    @Test
    fun postcodeCheckedSavedShown() {
        preferences.saveCurrentPostcode(Postcode("LS1 4AP", "1 Park Row", "Leeds"))
        // The location line joins address, town and postcode with commas and no spaces.
        openHome(ready = { text(R.id.tvLocation) == "1 Park Row,Leeds,LS1 4AP" })
        click(R.id.llLocation)
        assertTrue(shown(R.id.llPostcode))
        val search = { code: String -> view<TextView>(R.id.etPostcode).text = code; click(R.id.ivSearch) }
        // A malformed code is refused locally with a toast, an unknown one gets the Invalid
        // Postcode dialog, and a lowercase code without a space is accepted and stored spaced and
        // upper-case.
        search("a b")
        assertEquals("Please valid postcode", ShadowToast.getTextOfLatestToast())
        search("ZZ9 9ZZ")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text == "Invalid Postcode" }
        search("yo17hh")
        waitUntil { text(R.id.tvLocation) == "2 Stonegate,York,YO1 7HH" && !shown(R.id.llPostcode) }
        assertEquals("YO1 7HH", preferences.currentPostcode?.post_code)
    }

    @Test
    fun switchAsksToRemoveItems() {
        // Only the kulfi is marked unavailable for pickup, so switching to pickup asks to remove
        // it; confirming keeps the samosa and turns the pickup label white.
        addToCart(item(301, "Mango Kulfi", 4.0, pickup = false), samosa())
        openHome()
        click(R.id.llTopCustomPickup)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tvMessage).text.startsWith("\"Mango Kulfi are currently unavailable in the pickup."))
        dialog.findViewById<TextView>(R.id.tvConfirm).performClick()
        waitUntil { cart().map { it.menu_name } == listOf(SAMOSA) && view<TextView>(R.id.tvCustomPickup).currentTextColor == Color.WHITE }
    }

    @Test
    @Config(shadows = [LeedsGeocoder::class])
    fun currentLocationPostcode() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The location shadow reports this GPS fix, and the configured geocoder answers it with
        // its postcode.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 53.8; longitude = -1.55; time = 1 })
        openHome()
        click(R.id.ivCurrentLocation)
        waitUntil { text(R.id.tvLocation) == "1 Park Row,Leeds,LS1 4AP" }
    }

    @Test
    fun noLocationToast() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // With both providers off, no fix can come, and a toast reports that.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { locations.setProviderEnabled(it, false) }
        openHome()
        click(R.id.ivCurrentLocation)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Unable to find your location" }
    }

    @Test
    fun dineInOpensScan() {
        // dine_in on the restaurant shows the dine-in button; with camera permission granted, it
        // opens the scanner.
        restaurant().addProperty("dine_in", true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openHome()
        assertTrue(shown(R.id.llDineIn))
        click(R.id.llDineIn)
        waitUntil { destination() == R.id.dine_in_scan }
    }

    @Test
    fun cameraDeniedOffersSettings() {
        restaurant().addProperty("dine_in", true)
        openHome()
        click(R.id.llDineIn)
        // The denial is fed straight into the fragment's permission callback, and the dialog's
        // positive button must open the app's settings screen.
        home.onRequestPermissionsResult(Constants.PERMISSION_CODE_CAMERA, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity()).nextStartedActivity.action)
    }

    /**
     * These are the arguments a table scan passes to home, with the QR code and table number built
     * from the table id.
     */
    private fun arriveFromTableScan(tableId: String) =
        navHost().navController.navigate(R.id.home, bundleOf("table_id" to tableId, "qr_code" to "QR$tableId", "table_number" to tableId, "order_type" to "dine_in"))

    @Test
    fun acceptedTableOpensCheckout() {
        openHome()
        arriveFromTableScan("7")
        waitUntil { destination() == R.id.cart_checkout }
        assertEquals("dine_in", args().getString("orderType"))
        assertEquals("7", args().getString("tableId"))
        // The table number comes back from the table lookup as T-7, not as the raw id passed in.
        assertEquals("T-7", args().getString("tableNumber"))
        // The scanner flag stays set; home opened again without a table still shows the menu.
        navHost().navController.navigate(R.id.home)
        home = waitForDestination(R.id.home) as HomeFragment
        waitUntil { "Onion Bhaji" in menuTexts() }
    }

    @Test
    fun rejectedOrOfflineStaysHome() {
        openHome()
        arriveFromTableScan("99")
        // Table 99 is requested and refused, and the scanner flag is cleared; the default true
        // makes a missing key fail the wait.
        waitUntil { backend.requests.any { it.endsWith("/tables/alrovik-kitchen/99") } && !preferences.getBoolean("scanner", true) }
        // With no network, table 7 is never requested, the flag is still cleared, and home stays.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        arriveFromTableScan("7")
        waitUntil { !preferences.getBoolean("scanner", true) }
        assertEquals(R.id.home, destination())
        assertFalse(backend.requests.any { it.endsWith("/tables/alrovik-kitchen/7") })
    }

    @Test
    fun guestBookingOpensLogin() {
        openHome(user = null)
        click(R.id.ivReservation)
        waitUntil { destination() == R.id.login }
    }

    @Test
    fun bookingOpensReservation() {
        openHome()
        click(R.id.ivReservation)
        waitUntil { destination() == R.id.reservation }
        // The reservation screen receives the restaurant id as the string "1".
        assertEquals("1", args().getString("restaurantId"))
    }

    @Test
    fun pushRefreshesCartBar() {
        openHome(user = null)
        // The cart is filled after home has drawn, so only the push refresh makes the bar show
        // three at 3.0 each, £9.00.
        addToCart(samosa(3))
        LocalBroadcastManager.getInstance(activity()).sendBroadcast(Intent("pushNotification").putExtra("refresh", true))
        waitUntil { text(R.id.tvTotal) == "£9.00" && shown(R.id.llCheckout) }
    }
}

/** The device's geocoder, answering for the stub's Leeds postcode. */
@Implements(Geocoder::class)
class LeedsGeocoder {
    /**
     * Returns one UK address holding only the postcode, whatever coordinates or maxResults are
     * asked for.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.UK).apply { postalCode = "LS1 4AP" })
}
