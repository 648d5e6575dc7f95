/*
 * Gives the three track-order layouts typed view references and sends their taps to
 * TrackOrderViewModel. TrackOrderViews looks up every view the layouts share and wires the
 * add-review and home taps. TrackOrderStripViews adds the strip and header views, and the theme1
 * and theme2 bindings inherit them. The theme3 binding adds its own labels directly onto
 * TrackOrderViews. Views are found once, when the binding is built, while the view model arrives
 * later through setVariable; the click lambdas read it only when tapped, so the two steps may
 * happen in either order.
 */
package com.alrovik.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.alrovik.R
import com.alrovik.common.indicator.IndicatorView
import com.alrovik.data.model.OrderDetail
import com.alrovik.ui.track_order.TrackOrderViewModel

/**
 * The views all three track-order layouts have (written by hand: there is no data-binding
 * compiler). The add-review entry and "Back to home" go to the bound view model.
 */
abstract class TrackOrderViews(bindingComponent: Any?, root: View) : BaseBinding(bindingComponent, root) {
    /**
     * Each lookup runs once, at construction. Because the type is non-null, an id missing from the
     * inflated layout throws here instead of leaving a null field, so every layout built with this
     * class must contain all of these ids.
     */
    val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    val nestedScrollView: NestedScrollView = root.findViewById(R.id.nestedScrollView)
    val llOrderDetails: LinearLayout = root.findViewById(R.id.llOrderDetails)
    val llSubTotal: LinearLayout = root.findViewById(R.id.ll_SubTotal)
    val llServiceCharge: LinearLayout = root.findViewById(R.id.llServiceCharge)
    val llRewardDiscount: LinearLayout = root.findViewById(R.id.llRewardDiscount)
    val llDiscount: LinearLayout = root.findViewById(R.id.llDiscount)
    val llDelivery: LinearLayout = root.findViewById(R.id.llDelivery)
    val llSurcharges: LinearLayout = root.findViewById(R.id.llSurcharges)
    val llCharityAmount: LinearLayout = root.findViewById(R.id.llCharityAmount)
    val llTipAmount: LinearLayout = root.findViewById(R.id.llTipAmount)
    val llWalletAmount: LinearLayout = root.findViewById(R.id.llWalletAmount)
    val llTotal: LinearLayout = root.findViewById(R.id.ll_Total)
    val cvDeliveryInstruction: LinearLayout = root.findViewById(R.id.cvDeliveryInstruction)
    val cvInstruction: LinearLayout = root.findViewById(R.id.cvInstruction)
    val llAddReview: LinearLayout = root.findViewById(R.id.llAddReview)
    val llReservationDetails: LinearLayout = root.findViewById(R.id.llReservationDetails)
    val llHome: LinearLayout = root.findViewById(R.id.llHome)
    val txtCard: TextView = root.findViewById(R.id.txtCard)
    val txtAmount: TextView = root.findViewById(R.id.txtAmount)
    val tvReservationInstructions: TextView = root.findViewById(R.id.tvReservationInstructions)
    val tvReservationDateTime: TextView = root.findViewById(R.id.tvReservationDateTime)
    val tvReservationPhone: TextView = root.findViewById(R.id.tvReservationPhone)
    val tvReservationName: TextView = root.findViewById(R.id.tvReservationName)
    val tvReservationGuest: TextView = root.findViewById(R.id.tvReservationGuest)
    val tvReservationEmail: TextView = root.findViewById(R.id.tvReservationEmail)
    val tvInstructions: TextView = root.findViewById(R.id.tvInstructions)
    val tvDeliveryInstructions: TextView = root.findViewById(R.id.tvDeliveryInstructions)
    val tvInstructionsTitle: TextView = root.findViewById(R.id.tvInstructionsTitle)
    val tvDeliveryInstructionsTitle: TextView = root.findViewById(R.id.tvDeliveryInstructionsTitle)
    val tvTotal: TextView = root.findViewById(R.id.tvTotal)
    val tvPaymentMethodName: TextView = root.findViewById(R.id.tvPaymentMethodName)
    val tvWalletAmount: TextView = root.findViewById(R.id.tvWalletAmount)
    val tvDeliveryFee: TextView = root.findViewById(R.id.tvDeliveryFee)
    val tvDiscount: TextView = root.findViewById(R.id.tvDiscount)
    val tvRewardDiscountLabel: TextView = root.findViewById(R.id.tvRewardDiscountLabel)
    val tvRewardDiscount: TextView = root.findViewById(R.id.tvRewardDiscount)
    val tvServiceFee: TextView = root.findViewById(R.id.tvServiceFee)
    val tvSubtotal: TextView = root.findViewById(R.id.tvSubtotal)
    val tvCharityMessage: TextView = root.findViewById(R.id.tvCharityMessage)
    val tvCharityAmount: TextView = root.findViewById(R.id.tvCharityAmount)
    val tvTipAmount: TextView = root.findViewById(R.id.tvTipAmount)
    val tvCardDetails: TextView = root.findViewById(R.id.tvCardDetails)
    val tvOrderTitle: TextView = root.findViewById(R.id.tvOrderTitle)
    val rvCartItems: RecyclerView = root.findViewById(R.id.rvCartItems)
    val rvSurchages: RecyclerView = root.findViewById(R.id.rvSurchages)
    val ivMethod: ImageView = root.findViewById(R.id.ivMethod)
    val orderStatusView: LottieAnimationView = root.findViewById(R.id.orderStatusView)
    val stateProgressBar: IndicatorView = root.findViewById(R.id.stateProgressBar)
    /**
     * Stays null until setVariable receives TRACK_ORDER_VIEW_MODEL. Any tap made before then
     * reaches no view model and does nothing.
     */
    var trackOrderViewModel: TrackOrderViewModel? = null
        private set

    // The theme2 and theme3 layouts' variables: the order shown and whether it is an order (not a booking).
    var mModel: OrderDetail? = null
    /**
     * Defaults to false, so a binding whose setIsFromOrder is never called keeps the booking
     * value.
     */
    var mIsFromOrder: Boolean = false

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so both rows have
     * already been looked up here. The lambdas read trackOrderViewModel when tapped rather than
     * capturing it now.
     */
    init {
        llAddReview.setOnClickListener { trackOrderViewModel?.addReviewClick() }
        llHome.setOnClickListener { trackOrderViewModel?.backHomeClick() }
    }

    /**
     * Only stores the value; no view is redrawn by this call.
     */
    fun setModel(model: OrderDetail?) {
        mModel = model
    }

    /**
     * Like setModel, this only stores the flag and updates no view.
     */
    fun setIsFromOrder(isFromOrder: Boolean) {
        mIsFromOrder = isFromOrder
    }

    /**
     * Only TRACK_ORDER_VIEW_MODEL is taken; any other id returns false and leaves the field
     * unchanged. A non-null value of another type fails the cast with ClassCastException. Passing
     * null clears the view model, so later taps are ignored.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != TRACK_ORDER_VIEW_MODEL) return false
        trackOrderViewModel = value as TrackOrderViewModel?
        return true
    }

    companion object {
        /**
         * This is the only variable id the binding recognises, so the caller must pass this same
         * number for the view model to be stored.
         */
        const val TRACK_ORDER_VIEW_MODEL = 58
    }
}

/** Theme1 and theme2 add the headline, the thank-you text, the bike strip and the header. */
abstract class TrackOrderStripViews(bindingComponent: Any?, root: View) : TrackOrderViews(bindingComponent, root) {
    /**
     * These lookups run only after the whole TrackOrderViews constructor has finished, so the base
     * listeners are already set by this point.
     */
    val flBike: FrameLayout = root.findViewById(R.id.flBike)
    val first: ImageView = root.findViewById(R.id.first)
    val second: ImageView = root.findViewById(R.id.second)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvOrderThankYouMessage: TextView = root.findViewById(R.id.tvOrderThankYouMessage)
    /**
     * The included view is found first and then searched for its own child. If a layout lacks the
     * included id, Header receives null for its non-null parameter and construction throws.
     */
    val included = Header(root.findViewById(R.id.included))

    /** The header at the top: the back arrow. */
    class Header(root: View) {
        // The search covers only the included view's subtree, so a view with the same id elsewhere
        // on the page is never picked up.
        val llBackArrow: LinearLayout = root.findViewById(R.id.llBackArrow)
    }
}

/** Binding of layout fragment_track_order (theme1 and any other theme). */
class FragmentTrackOrderBinding(bindingComponent: Any?, root: View) : TrackOrderStripViews(bindingComponent, root)

/** Binding of layout fragment_track_order_gogrubz (theme2): its "Hide"/"Show" label toggles the details. */
class FragmentTrackOrderGogrubzBinding(bindingComponent: Any?, root: View) : TrackOrderStripViews(bindingComponent, root) {
    /**
     * Like the base views, this lookup throws if the theme2 layout lacks the id.
     */
    val tvHideShow: TextView = root.findViewById(R.id.tvHideShow)

    init {
        // This subclass init runs after the base listeners are set. Like them, it reads the view
        // model at tap time, so a tap before setVariable does nothing.
        tvHideShow.setOnClickListener { trackOrderViewModel?.hideShowClick() }
    }
}

/** Binding of layout fragment_track_order_foodgp (theme3): labels of its own, no strip or header. */
class FragmentTrackOrderFoodgpBinding(bindingComponent: Any?, root: View) : TrackOrderViews(bindingComponent, root) {
    /**
     * These four views are the only extra lookups on top of TrackOrderViews, so this layout does
     * not need the strip, title or header ids.
     */
    val tvOrderText: TextView = root.findViewById(R.id.tvOrderText)
    val tvOrderSummary: TextView = root.findViewById(R.id.tvOrderSummary)
    val tvStatus: TextView = root.findViewById(R.id.tvStatus)
    val tvEstTime: TextView = root.findViewById(R.id.tvEstTime)
}
