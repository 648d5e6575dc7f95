/*
 * Drives the order-tracking screen end to end. Each test writes order 7 or a reservation into the
 * stub's JSON state, signs in from login, and then navigates to track_order with arguments. The
 * screen is read back as a list of visible texts. Later states come from changing the same
 * JsonObject the stub holds, then reloading it by pull-to-refresh, by a local pushNotification
 * broadcast or through a review's completion. Waits poll the UI, and animateUntil also moves the
 * main looper's clock on so that animations can end.
 */
package com.alrovik

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.alrovik.common.indicator.FoodgoIndicatorAdapter
import com.alrovik.common.indicator.IndicatorRecyclerAdapter
import com.alrovik.ui.track_order.TrackOrder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackOrderTest : AppTestSupport() {
    /**
     * Set by navigate on each navigation, so view and shown read the TrackOrder opened last.
     */
    private lateinit var screen: TrackOrder

    /** Puts order 7 on the stub: a cash delivery order being prepared, changed by [fields]. */
    private fun order(fields: String = "{}"): JsonObject {
        // The defaults give one cart line of two items at 18.0 and a subtotal and grand total of
        // 20.0; each key in fields overwrites or adds to these.
        val order = json("""{"id":7,"status":"waiting","order_type":"delivery","preparation":"19:30","payment_method":"cod",
            "order_sub_total":20.0,"order_grand_total":20.0,"cart_view":[{"menu_name":"Margherita","quantity":2,"total_price":18.0}]}""")
        json(fields).entrySet().forEach { (key, value) -> order.add(key, value) }
        // The whole orders array is replaced by this one order, and the returned object is the one
        // the stub serves, so later edits to it change what the next load returns.
        backend.state.add("orders", JsonArray().apply { add(order) })
        return order
    }

    private fun json(text: String) = JsonParser.parseString(text).asJsonObject

    /** From the start: a guest on login signs in, then the screen opens with [args] as home or the reservation screens open it. */
    private fun open(vararg args: Pair<String, Any?>) {
        // Welcomed, so start-up stops at login, where signIn runs before the screen is opened.
        preferences.isWelcomed = true
        launch()
        waitUntil { destination() == R.id.login }
        signIn()
        navigate(*args)
    }

    private fun navigate(vararg args: Pair<String, Any?>) {
        // bundleOf accepts only values a Bundle can hold, so every argument pair must be a string,
        // boolean or other Bundle type.
        navHost().navController.navigate(R.id.track_order, bundleOf(*args))
        screen = waitForDestination(R.id.track_order) as TrackOrder
    }

    private fun <T : View> view(id: Int): T = screen.requireView().findViewById(id)

    private fun shown() = texts(screen.requireView())

    private fun waitFor(text: String) = waitUntil { text in shown() }

    /** Lets animations run (the looper's clock moves on) until [done]. */
    private fun animateUntil(done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /**
     * Labels come back in list order, and any line break inside a label stays in the text, as in
     * Order\nPlaced.
     */
    private fun steps() = texts(view(R.id.rvIndicators))

    /**
     * Which adapter the list has depends on the theme; both expose activePosition, which the tests
     * expect to be 3 while preparing and 5 once delivered on the five-step list.
     */
    private fun activeStep() = when (val adapter = view<RecyclerView>(R.id.rvIndicators).adapter) {
        is IndicatorRecyclerAdapter -> adapter.activePosition
        else -> (adapter as FoodgoIndicatorAdapter).activePosition
    }

    /**
     * The refresh extra decides whether the screen reloads: in the rejected case, pushing false
     * then true leaves two loads of order 7 in all, the opening one and the one from true.
     */
    private fun push(refresh: Boolean) = LocalBroadcastManager.getInstance(activity())
        .sendBroadcast(Intent("pushNotification").putExtra("refresh", refresh))

    /**
     * A pull down on the list, as a finger does. The spinner then settles with a view animation, which only runs
     * while frames are drawn: Robolectric draws none, so its end (what starts the refresh) is signalled here.
     */
    private fun pull() {
        val swipe = view<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The first move passes the touch slop so the layout starts dragging, and the second pulls
        // far past the trigger distance, so the release leaves it refreshing.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 1200f, MotionEvent.ACTION_UP to 1200f)
            .forEach { (action, y) -> swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0)) }
        assertTrue(swipe.isRefreshing)
        // mRefreshListener is a private field of the library class, read by reflection; if it is
        // renamed, getDeclaredField throws NoSuchFieldException.
        val refreshListener = SwipeRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }
        (refreshListener.get(swipe) as Animation.AnimationListener).onAnimationEnd(null)
    }

    /**
     * Every load of order 7 is counted, including the one made when the screen opens.
     */
    private fun orderLoads() = backend.requests.count { it == "GET /orders/7" }

    @Test
    fun deliveryOrderFollowsItsStatus() {
        // A stored lastOrderId that matches the opened order is cleared, which the assert below
        // checks; in the pickup test a different id stays.
        preferences.lastOrderId = "7"
        val order = order()
        open("orderId" to "7")
        waitFor("Your order is getting prepared")
        assertTrue("Order #ORD007" in shown())
        // The preparation time from the order appears in the third label.
        assertEquals(listOf("Order\nPlaced", "Order has\nbeen accepted", "Preparing\nDue 19:30", "On the way", "Delivered"), steps())
        assertEquals(3, activeStep())
        assertNull(preferences.lastOrderId)

        // The stub's order changes in place, so the pull's reload sees collected, and the third
        // label then reads Prepared.
        order.addProperty("status", "collected")
        pull()
        animateUntil { "Your order is on the way" in shown() }
        assertEquals(4, activeStep())
        assertEquals("Prepared", steps()[2])

        order.addProperty("status", "delivered")
        push(true)
        waitFor("Your order has been delivered")
        assertEquals(5, activeStep())
        assertTrue("Cash Payment" in shown())
    }

    @Test
    fun pickupAndRejectedOrdersShowTheirSteps() {
        preferences.lastOrderId = "99"
        // Pickup gives three steps and shows no driver tip or delivery fee line, even though both
        // amounts are set.
        val order = order("""{"order_type":"pickup","status":"accepted","driver_tip":2.0,"delivery_charge":3.0}""")
        open("orderId" to "7")
        waitFor("Your order has been accepted")
        assertEquals(listOf("Order\nPlaced", "Order has\nbeen accepted", "Collected"), steps())
        assertEquals(2, activeStep())
        assertFalse(shown().any { it == "Driver tip" || it == "Delivery fee" })
        assertEquals("99", preferences.lastOrderId)

        order.addProperty("status", "rejected")
        push(false)
        push(true)
        waitFor("We are sorry but, your order has been rejected")
        assertEquals(2, orderLoads())
        // A rejected order replaces every step with one message line naming the restaurant.
        assertEquals(1, steps().size)
        assertTrue(steps()[0].startsWith("Sorry, but your order from Alrovik Kitchen") && steps()[0].endsWith("cannot be accepted at the moment"))
    }

    @Test
    fun theme3ShowsTitledSteps() {
        // Under theme3, titles and values sit in separate texts, such as Order Number next to the
        // order number.
        restaurant().addProperty("android_theme", "theme3")
        order()
        open("orderId" to "7")
        waitFor("Your order has been received")
        assertTrue(shown().containsAll(listOf("Order Number", "Order #ORD007", "Order Placed", "Preparing", "Due 19:30", "Enjoy your food!")))
        assertEquals(3, activeStep())
    }

    @Test
    fun receiptShowsTheAmountsAndThePayment() {
        val order = order("""{"status":"accepted","payment_method":"stripe","card_view":{"card_brand":"visa","card_number":"4242"},
            "order_sub_total":30.0,"service_charge":1.5,"voucher_amount":2.0,"offer_amount":1.0,"reward_used":"yes","reward_offer":3.0,
            "reward_offer_percentage":10.0,"driver_tip":2.0,"delivery_charge":3.5,"charity_amount":1.0,"charity_message":"For the food bank",
            "wallet_amount":5.0,"order_grand_total":31.0,"order_description":"No onions","delivery_instruction":"Ring twice",
            "surcharges":[{"surcharge_name":"Bag fee","surcharge_amount":0.1}],
            "cart_view":[{"menu_name":"Margherita","quantity":2,"addons":"Extra cheese","total_price":18.0}]}""")
        open("orderId" to "7")
        // The grand total of 31.0 less the 5.0 taken from the wallet gives the £26.00 card line.
        waitFor("£26.00 Paid via Credit/Debit card")
        assertTrue(shown().containsAll(listOf("2 x", "Margherita", "Extra cheese", "£18.00", "Bag fee", "£0.10", "£30.00", "£1.50", "-£3.00",
            "Reward discount (10.00%)", "£2.00", "£3.50", "£1.00", "For the food bank", "£5.00", "£32.00", "**** 4242", "No onions", "Ring twice")))

        val payment = view<TextView>(R.id.tvPaymentMethodName)
        // Each triple sets the method and wallet amount and reloads. Paypal with 5.0 shows 26.00,
        // wallet with 31.0 and credit with 0.0 both show the full 31.00 as credit, and cod shows
        // as unpaid cash.
        for ((method, wallet, line) in listOf(Triple("paypal", 5.0, "£26.00 Paid via Paypal"), Triple("wallet", 31.0, "£31.00 Paid via Credit"),
            Triple("credit", 0.0, "£31.00 Paid via Credit"), Triple("cod", 0.0, "Cash Payment\nUnpaid"))) {
            order.addProperty("payment_method", method)
            order.addProperty("wallet_amount", wallet)
            push(true)
            waitUntil { payment.text.toString() == line }
        }

        // With every optional amount zeroed, the reward off and both notes removed, each of those
        // lines must disappear, leaving subtotal and total.
        for (amount in listOf("service_charge", "voucher_amount", "offer_amount", "driver_tip", "delivery_charge", "charity_amount")) order.addProperty(amount, 0.0)
        order.addProperty("reward_used", "no")
        order.remove("order_description")
        order.remove("delivery_instruction")
        push(true)
        // The service fee vanishing while Subtotal stays marks the moment the reload has been
        // drawn.
        waitUntil { "Service fee" !in shown() && "Subtotal" in shown() }
        assertFalse(shown().any { it in listOf("Discount", "Reward discount (10.00%)", "Driver tip", "Delivery fee", "Charity", "Wallet",
            "Order instructions", "Delivery instructions") })
        assertTrue(shown().containsAll(listOf("Subtotal", "Total", "£31.00")))
    }

    @Test
    fun reservationShowsTheBooking() {
        backend.state.add("reservations", JsonArray().apply { add(json("""{"id":3,"restaurant_id":1,"status":"approved","card_id":"card_1",
            "booking_amount":"10.00","card_view":{"card_number":"4242"},"customer_name":"Mira Kovac","booking_email":"mira@example.com",
            "booking_phone":"07700900123","guest_count":4,"booking_date":"2025-03-14","booking_time":"19:30","booking_instruction":"Window seat"}""")) })
        // reservation_id selects a reservation instead of an order, and booking_id is shown
        // exactly as passed.
        open("reservation_id" to "3", "booking_id" to "BK003")
        waitFor("Your reservation has been approved")
        assertTrue(shown().containsAll(listOf("BK003", "Name: Mira Kovac", "Email: mira@example.com", "Phone number: 07700900123",
            "Guest count: 4", "Date and time: 14 Mar 2025 at 19:30", "Booking instructions: Window seat", "Card Payment: ** 4242",
            "Paid Amount: 10.00", "Your reservation from Alrovik Kitchen has been approved")))
        // A reservation has no amounts section, so no Subtotal appears.
        assertFalse("Subtotal" in shown())
    }

    @Test
    fun ratingADeliveredOrderStoresTheReview() {
        val order = order("""{"status":"delivered"}""")
        // shouldRate on a delivered order makes the rating dialog appear as soon as the screen
        // opens.
        open("orderId" to "7", "shouldRate" to true)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Cancelling that dialog leaves the add-review row visible for a later try.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel).performClick()
        waitUntil { view<View>(R.id.llAddReview).isShown }

        view<View>(R.id.llAddReview).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Confirming without a rating only toasts, and the dialog stays open.
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("Please enter rating", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Clicking the fourth child of the rating bar gives the rating of 4 stored below.
        dialog.findViewById<SimpleRatingBar>(R.id.rating).getChildAt(3).performClick()
        dialog.findViewById<EditText>(R.id.et_Reviewtext).setText("Lovely pizza")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()

        waitUntil { ShadowDialog.getLatestDialog() != dialog }
        val done = ShadowDialog.getLatestDialog()
        assertEquals("Review submitted successfully", done.findViewById<TextView>(R.id.tvMessage).text.toString())
        // The review is written onto the stub's order with the signed-in customer's id.
        assertEquals(json("""{"customer_id":1,"rating":4,"message":"Lovely pizza"}"""), order.get("reviews"))
        // Robolectric's windows stay GONE, so the animation's drawable is told here that it shows, which starts it.
        done.findViewById<LottieAnimationView>(R.id.animation_view).drawable.setVisible(true, false)
        // After the success dialog closes, the order is loaded a second time and the spinner
        // stops, and only then is the add-review row hidden.
        animateUntil { !done.isShowing && orderLoads() == 2 && !view<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        assertFalse(view<View>(R.id.llAddReview).isShown)
    }

    @Test
    fun aRefusedReviewShowsTheServersMessage() {
        order("""{"status":"delivered"}""")
        open("orderId" to "7", "shouldRate" to true)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // An empty orders array makes the review request fail with the message that is then shown
        // as a toast.
        backend.state.add("orders", JsonArray())
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<SimpleRatingBar>(R.id.rating).getChildAt(4).performClick()
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Order not found" }
    }

    @Test
    fun failedReloadStopsTheSpinnerAndShowsNothing() {
        order()
        open("orderId" to "7")
        waitFor("Your order is getting prepared")
        // Without any orders, the push's reload fails: the content is hidden and the spinner
        // stops.
        backend.state.remove("orders")
        push(true)
        waitUntil {
            backend.requests.count { it == "GET /orders/7" } == 2 && view<View>(R.id.nestedScrollView).visibility == View.GONE &&
                !view<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
        }
    }

    @Test
    fun backArrowAndBackToHomeLeaveTheScreen() {
        order()
        open("orderId" to "7")
        // Opened from login, the back arrow returns to login, the previous destination.
        view<View>(R.id.llBackArrow).performClick()
        waitUntil { destination() == R.id.login }

        // With fromPayment set, the back arrow goes home instead of back.
        navigate("orderId" to "7", "fromPayment" to true)
        view<View>(R.id.llBackArrow).performClick()
        waitUntil { destination() == R.id.home }

        navigate("orderId" to "7")
        view<View>(R.id.llHome).performClick()
        waitUntil { destination() == R.id.home }
    }

    @Test
    fun theme2HidesAndShowsTheDetails() {
        restaurant().addProperty("android_theme", "theme2")
        order()
        open("orderId" to "7")
        waitFor("Subtotal")
        val label = view<TextView>(R.id.tvHideShow)
        // The label toggles between Hide and Show while the amounts section follows it.
        label.performClick()
        assertEquals("Show", label.text.toString())
        assertFalse("Subtotal" in shown())
        label.performClick()
        assertEquals("Hide", label.text.toString())
        assertTrue("Subtotal" in shown())
    }
}
