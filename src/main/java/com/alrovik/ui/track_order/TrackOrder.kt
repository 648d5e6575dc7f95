/*
 * Shows the live state of one placed order or one table reservation in one of three layouts picked
 * by Application.currentTheme, copying the needed views from that binding into nullable fields so
 * later code ignores which layout is active. setupUI reads the navigation arguments and asks
 * TrackOrderViewModel for the data. Observers in setupObserver store each result and pass it to
 * updateViews or updateBookingViews, which fill the views and end in setUpStepperAndAnimation.
 * Swipe refresh, a local "pushNotification" broadcast with refresh=true, and the review-submitted
 * dialog all re-run fetchData. initViews must run before any view field is read, and
 * getArgumentData before fetchData.
 */
package com.alrovik.ui.track_order

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.alrovik.R
import com.alrovik.common.CommonFunctions
import com.alrovik.common.indicator.IndicatorView
import com.alrovik.data.adapter.OrderHistoryCartAdapter
import com.alrovik.data.adapter.SurchargesAdapter
import com.alrovik.data.local.data_source.Status
import com.alrovik.data.model.HistoryCart
import com.alrovik.data.model.OrderDetail
import com.alrovik.data.model.OrderTimelineStatus
import com.alrovik.data.model.PaymentMethod
import com.alrovik.data.model.Reservation
import com.alrovik.data.model.Surcharges
import com.alrovik.data.model.UserDetails
import com.alrovik.databinding.FragmentTrackOrderBinding
import com.alrovik.databinding.FragmentTrackOrderFoodgpBinding
import com.alrovik.databinding.FragmentTrackOrderGogrubzBinding
import com.alrovik.ui.base.Application
import com.alrovik.ui.base.BaseFragment
import com.alrovik.utils.Validators.isNullOrEmpty
import com.alrovik.utils.noInternet
import com.alrovik.utils.paymentMethodLogo
import com.alrovik.utils.showToast
import com.alrovik.utils.toNonNullString
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injects into this fragment through the Hilt_TrackOrder base named with BaseFragment in the
 * annotation. Implementing TrackOrderNavigator lets the view model route the add-review, back-home
 * and hide/show callbacks back here.
 */
@AndroidEntryPoint(BaseFragment::class)
class TrackOrder : Hilt_TrackOrder<ViewDataBinding, TrackOrderViewModel>(), TrackOrderNavigator {
    /**
     * The cast is unchecked, so reading theme1 while a theme2 or theme3 layout is inflated throws
     * ClassCastException. theme2 and theme3 use safe casts and give null when their layout is not
     * the active one, which is why every use of them goes through ?.
     */
    private val theme1: FragmentTrackOrderBinding get() = viewDataBinding as FragmentTrackOrderBinding
    private val theme2: FragmentTrackOrderGogrubzBinding? get() = viewDataBinding as? FragmentTrackOrderGogrubzBinding
    private val theme3: FragmentTrackOrderFoodgpBinding? get() = viewDataBinding as? FragmentTrackOrderFoodgpBinding
    /**
     * Views that initViews resolves from whichever binding is active. Each stays null when the
     * active layout has no such view, and every write below goes through ?. so a missing view is
     * simply skipped.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Rows of the price breakdown. updateViews hides a row when its amount is zero or when the
     * order type makes the row irrelevant.
     */
    private var ll_SubTotal: LinearLayout? = null
    private var llServiceCharge: LinearLayout? = null
    private var llRewardDiscount: LinearLayout? = null
    private var llDiscount: LinearLayout? = null
    private var llDelivery: LinearLayout? = null
    private var llSurcharges: LinearLayout? = null
    private var llCharityAmount: LinearLayout? = null
    private var llTipAmount: LinearLayout? = null
    private var llWalletAmount: LinearLayout? = null
    private var ll_Total: LinearLayout? = null
    private var tvRewardDiscountLabel: TextView? = null
    private var tvRewardDiscount: TextView? = null

    /**
     * Repeats one pattern per view: theme2 and theme3 read from their own binding, and any other
     * theme value reads from theme1. A null in a theme3 branch marks a view that layout lacks, and
     * a few fields near the end are filled only for theme3. It must run first in setupUI because
     * every other method reads these fields.
     */
    fun initViews() {
        swipeRefreshLayout = if (Application.currentTheme == "theme2") theme2?.swipeRefreshLayout
        else if (Application.currentTheme == "theme3") theme3?.swipeRefreshLayout
        else theme1.swipeRefreshLayout
        nestedScrollView = if (Application.currentTheme == "theme2") theme2?.nestedScrollView
        else if (Application.currentTheme == "theme3") theme3?.nestedScrollView
        else theme1.nestedScrollView
        flBike = if (Application.currentTheme == "theme2") theme2?.flBike
        else if (Application.currentTheme == "theme3") null
        else theme1.flBike
        llOrderDetails = if (Application.currentTheme == "theme2") theme2?.llOrderDetails
        else if (Application.currentTheme == "theme3") theme3?.llOrderDetails
        else theme1.llOrderDetails
        ll_SubTotal = if (Application.currentTheme == "theme2") theme2?.llSubTotal
        else if (Application.currentTheme == "theme3") theme3?.llSubTotal
        else theme1.llSubTotal
        llServiceCharge = if (Application.currentTheme == "theme2") theme2?.llServiceCharge
        else if (Application.currentTheme == "theme3") theme3?.llServiceCharge
        else theme1.llServiceCharge
        llRewardDiscount = if (Application.currentTheme == "theme2") theme2?.llRewardDiscount
        else if (Application.currentTheme == "theme3") theme3?.llRewardDiscount
        else theme1.llRewardDiscount
        llDiscount = if (Application.currentTheme == "theme2") theme2?.llDiscount
        else if (Application.currentTheme == "theme3") theme3?.llDiscount
        else theme1.llDiscount
        llDelivery = if (Application.currentTheme == "theme2") theme2?.llDelivery
        else if (Application.currentTheme == "theme3") theme3?.llDelivery
        else theme1.llDelivery
        llSurcharges = if (Application.currentTheme == "theme2") theme2?.llSurcharges
        else if (Application.currentTheme == "theme3") theme3?.llSurcharges
        else theme1.llSurcharges
        llCharityAmount = if (Application.currentTheme == "theme2") theme2?.llCharityAmount
        else if (Application.currentTheme == "theme3") theme3?.llCharityAmount
        else theme1.llCharityAmount
        llTipAmount = if (Application.currentTheme == "theme2") theme2?.llTipAmount
        else if (Application.currentTheme == "theme3") theme3?.llTipAmount
        else theme1.llTipAmount
        llWalletAmount = if (Application.currentTheme == "theme2") theme2?.llWalletAmount
        else if (Application.currentTheme == "theme3") theme3?.llWalletAmount
        else theme1.llWalletAmount
        ll_Total = if (Application.currentTheme == "theme2") theme2?.llTotal
        else if (Application.currentTheme == "theme3") theme3?.llTotal
        else theme1.llTotal
        cvDeliveryInstruction = if (Application.currentTheme == "theme2") theme2?.cvDeliveryInstruction
        else if (Application.currentTheme == "theme3") theme3?.cvDeliveryInstruction
        else theme1.cvDeliveryInstruction
        cvInstruction = if (Application.currentTheme == "theme2") theme2?.cvInstruction
        else if (Application.currentTheme == "theme3") theme3?.cvInstruction
        else theme1.cvInstruction
        llAddReview = if (Application.currentTheme == "theme2") theme2?.llAddReview
        else if (Application.currentTheme == "theme3") theme3?.llAddReview
        else theme1.llAddReview
        llReservationDetails = if (Application.currentTheme == "theme2") theme2?.llReservationDetails
        else if (Application.currentTheme == "theme3") theme3?.llReservationDetails
        else theme1.llReservationDetails
        llHome = if (Application.currentTheme == "theme2") theme2?.llHome
        else if (Application.currentTheme == "theme3") theme3?.llHome
        else theme1.llHome
        // theme3 has no title view, so the status headlines written in updateViews and
        // updateBookingViews are not shown there. tvOrderThankYouMessage below is likewise null in
        // theme3.
        tvTitle = if (Application.currentTheme == "theme2") theme2?.tvTitle
        else if (Application.currentTheme == "theme3") null
        else theme1.tvTitle
        txtCard = if (Application.currentTheme == "theme2") theme2?.txtCard
        else if (Application.currentTheme == "theme3") theme3?.txtCard
        else theme1.txtCard
        txtAmount = if (Application.currentTheme == "theme2") theme2?.txtAmount
        else if (Application.currentTheme == "theme3") theme3?.txtAmount
        else theme1.txtAmount
        tvReservationInstructions = if (Application.currentTheme == "theme2") theme2?.tvReservationInstructions
        else if (Application.currentTheme == "theme3") theme3?.tvReservationInstructions
        else theme1.tvReservationInstructions
        tvReservationDateTime = if (Application.currentTheme == "theme2") theme2?.tvReservationDateTime
        else if (Application.currentTheme == "theme3") theme3?.tvReservationDateTime
        else theme1.tvReservationDateTime
        tvReservationPhone = if (Application.currentTheme == "theme2") theme2?.tvReservationPhone
        else if (Application.currentTheme == "theme3") theme3?.tvReservationPhone
        else theme1.tvReservationPhone
        tvReservationName = if (Application.currentTheme == "theme2") theme2?.tvReservationName
        else if (Application.currentTheme == "theme3") theme3?.tvReservationName
        else theme1.tvReservationName
        tvReservationGuest = if (Application.currentTheme == "theme2") theme2?.tvReservationGuest
        else if (Application.currentTheme == "theme3") theme3?.tvReservationGuest
        else theme1.tvReservationGuest
        tvReservationEmail = if (Application.currentTheme == "theme2") theme2?.tvReservationEmail
        else if (Application.currentTheme == "theme3") theme3?.tvReservationEmail
        else theme1.tvReservationEmail
        tvInstructions = if (Application.currentTheme == "theme2") theme2?.tvInstructions
        else if (Application.currentTheme == "theme3") theme3?.tvInstructions
        else theme1.tvInstructions
        tvDeliveryInstructions = if (Application.currentTheme == "theme2") theme2?.tvDeliveryInstructions
        else if (Application.currentTheme == "theme3") theme3?.tvDeliveryInstructions
        else theme1.tvDeliveryInstructions
        tvInstructionsTitle = if (Application.currentTheme == "theme2") theme2?.tvInstructionsTitle
        else if (Application.currentTheme == "theme3") theme3?.tvInstructionsTitle
        else theme1.tvInstructionsTitle
        tvTotal = if (Application.currentTheme == "theme2") theme2?.tvTotal
        else if (Application.currentTheme == "theme3") theme3?.tvTotal
        else theme1.tvTotal
        tvPaymentMethodName = if (Application.currentTheme == "theme2") theme2?.tvPaymentMethodName
        else if (Application.currentTheme == "theme3") theme3?.tvPaymentMethodName
        else theme1.tvPaymentMethodName
        tvWalletAmount = if (Application.currentTheme == "theme2") theme2?.tvWalletAmount
        else if (Application.currentTheme == "theme3") theme3?.tvWalletAmount
        else theme1.tvWalletAmount
        tvDeliveryFee = if (Application.currentTheme == "theme2") theme2?.tvDeliveryFee
        else if (Application.currentTheme == "theme3") theme3?.tvDeliveryFee
        else theme1.tvDeliveryFee
        tvDiscount = if (Application.currentTheme == "theme2") theme2?.tvDiscount
        else if (Application.currentTheme == "theme3") theme3?.tvDiscount
        else theme1.tvDiscount
        tvRewardDiscountLabel = if (Application.currentTheme == "theme2") theme2?.tvRewardDiscountLabel
        else if (Application.currentTheme == "theme3") theme3?.tvRewardDiscountLabel
        else theme1.tvRewardDiscountLabel
        tvRewardDiscount = if (Application.currentTheme == "theme2") theme2?.tvRewardDiscount
        else if (Application.currentTheme == "theme3") theme3?.tvRewardDiscount
        else theme1.tvRewardDiscount
        tvServiceFee = if (Application.currentTheme == "theme2") theme2?.tvServiceFee
        else if (Application.currentTheme == "theme3") theme3?.tvServiceFee
        else theme1.tvServiceFee
        tvOrderThankYouMessage = if (Application.currentTheme == "theme2") theme2?.tvOrderThankYouMessage
        else if (Application.currentTheme == "theme3") null
        else theme1.tvOrderThankYouMessage
        tvOrderTitle = if (Application.currentTheme == "theme2") theme2?.tvOrderTitle
        else if (Application.currentTheme == "theme3") theme3?.tvOrderTitle
        else theme1.tvOrderTitle
        tvSubtotal = if (Application.currentTheme == "theme2") theme2?.tvSubtotal
        else if (Application.currentTheme == "theme3") theme3?.tvSubtotal
        else theme1.tvSubtotal
        tvCharityMessage = if (Application.currentTheme == "theme2") theme2?.tvCharityMessage
        else if (Application.currentTheme == "theme3") theme3?.tvCharityMessage
        else theme1.tvCharityMessage
        tvCharityAmount = if (Application.currentTheme == "theme2") theme2?.tvCharityAmount
        else if (Application.currentTheme == "theme3") theme3?.tvCharityAmount
        else theme1.tvCharityAmount
        tvTipAmount = if (Application.currentTheme == "theme2") theme2?.tvTipAmount
        else if (Application.currentTheme == "theme3") theme3?.tvTipAmount
        else theme1.tvTipAmount
        tvCardDetails = if (Application.currentTheme == "theme2") theme2?.tvCardDetails
        else if (Application.currentTheme == "theme3") theme3?.tvCardDetails
        else theme1.tvCardDetails
        // Only theme3 exposes these four views. In the other themes they stay null, so the "Order
        // Number" and "Booking Number" labels and the reservation status text are written only in
        // theme3.
        tvOrderText = if (Application.currentTheme == "theme3") theme3?.tvOrderText else null
        tvOrderSummary = if (Application.currentTheme == "theme3") theme3?.tvOrderSummary else null
        tvStatus = if (Application.currentTheme == "theme3") theme3?.tvStatus else null
        tvEstTime = if (Application.currentTheme == "theme3") theme3?.tvEstTime else null
        // The theme1 fallback is reached only when the active theme's binding gives null for this
        // view.
        tvDeliveryInstructionsTitle = if (Application.currentTheme == "theme2") theme2?.tvDeliveryInstructionsTitle ?: theme1.tvDeliveryInstructionsTitle
        else if (Application.currentTheme == "theme3") theme3?.tvDeliveryInstructionsTitle ?: theme1.tvDeliveryInstructionsTitle
        else theme1.tvDeliveryInstructionsTitle
        rvCartItems = if (Application.currentTheme == "theme2") theme2?.rvCartItems
        else if (Application.currentTheme == "theme3") theme3?.rvCartItems
        else theme1.rvCartItems
        rvSurchages = if (Application.currentTheme == "theme2") theme2?.rvSurchages
        else if (Application.currentTheme == "theme3") theme3?.rvSurchages
        else theme1.rvSurchages
        // first and second are the two images that the strip animator in setUpStepperAndAnimation
        // slides side by side. theme3 supplies neither, so that animation moves nothing there.
        first = if (Application.currentTheme == "theme2") theme2?.first
        else if (Application.currentTheme == "theme3") null
        else theme1.first
        ivMethod = if (Application.currentTheme == "theme2") theme2?.ivMethod
        else if (Application.currentTheme == "theme3") theme3?.ivMethod
        else theme1.ivMethod
        second = if (Application.currentTheme == "theme2") theme2?.second
        else if (Application.currentTheme == "theme3") null
        else theme1.second
        // orderStatusView plays the Lottie clip for the current status and stateProgressBar draws
        // the step indicator. Both are driven only from setUpStepperAndAnimation.
        orderStatusView = if (Application.currentTheme == "theme2") theme2?.orderStatusView
        else if (Application.currentTheme == "theme3") theme3?.orderStatusView
        else theme1.orderStatusView
        stateProgressBar = if (Application.currentTheme == "theme2") theme2?.stateProgressBar
        else if (Application.currentTheme == "theme3") theme3?.stateProgressBar
        else theme1.stateProgressBar
    }

    /**
     * Navigation arguments filled by getArgumentData. fetchData takes the order path whenever
     * orderId is non-empty, while setupUI picks which section to show by checking reservationId
     * first. bookingId is only displayed, as the reservation title.
     */
    private var orderId: String? = null
    private var reservationId: String? = null
    private var bookingId: String? = null

    private var stateProgressBar: IndicatorView? = null
    private var tvOrderSummary: TextView? = null
    private var txtCard: TextView? = null
    private var txtAmount: TextView? = null
    private var tvTitle: TextView? = null
    private var rvCartItems: RecyclerView? = null
    private var rvSurchages: RecyclerView? = null
    private var tvStatus: TextView? = null
    private var tvEstTime: TextView? = null
    private var cartAdapter: OrderHistoryCartAdapter? = null
    private var nestedScrollView: NestedScrollView? = null
    /**
     * Sent to the rating call as "1" or "0".
     */
    private var isDinein: Boolean = false
    /**
     * When true, the review dialog opens by itself after the first successful order load.
     */
    private var shouldRate: Boolean = false
    /**
     * Stays true until the first successful order load has gone through updateViews. Refreshes
     * call updateViews again, but the automatic review dialog still opens at most once per
     * fragment instance.
     */
    private var firstTime: Boolean = true
    /**
     * Read once in setupUI, and sendrating takes the user id from it. The review check in
     * updateViews reads the preference again instead.
     */
    private var loggedInUser: UserDetails? = null
    /**
     * When true, the back arrow navigates home instead of behaving like system back.
     */
    private var fromPayment = false
    /**
     * Latest results from the view model. setUpStepperAndAnimation tests orderDetails first, so an
     * order result takes precedence if both are present.
     */
    private var orderDetails: OrderDetail? = null
    private var reservationDetails: Reservation? = null

    /**
     * The same list instance is handed to cartAdapter in setupUI. It is cleared and refilled in
     * place before notifyDataSetChanged, which is why it is a val.
     */
    private val carts: ArrayList<HistoryCart> = ArrayList()
    private var tvTipAmount: TextView? = null
    private var tvSubtotal: TextView? = null
    private var tvCardDetails: TextView? = null
    private var tvCharityMessage: TextView? = null
    private var tvCharityAmount: TextView? = null
    private var tvDiscount: TextView? = null
    private var tvDeliveryFee: TextView? = null
    private var tvServiceFee: TextView? = null
    private var tvWalletAmount: TextView? = null
    private var ivMethod: ImageView? = null
    private var tvOrderText: TextView? = null
    private var tvTotal: TextView? = null
    private var tvPaymentMethodName: TextView? = null

    private var flBike: FrameLayout? = null
    /**
     * Step labels last handed to stateProgressBar.texts. Each status update replaces them
     * wholesale with a fresh list.
     */
    private var stateDescriptionData: java.util.ArrayList<OrderTimelineStatus> = java.util.ArrayList()
    private var first: ImageView? = null
    private var second: ImageView? = null
    /**
     * Kept so that a reload can cancel the previous infinite animator before starting a new one,
     * and so that onDestroyView can stop it.
     */
    private var stripAnimator: ValueAnimator? = null
    private var orderStatusView: LottieAnimationView? = null
    private var tvInstructionsTitle: TextView? = null
    private var tvReservationInstructions: TextView? = null
    private var tvReservationDateTime: TextView? = null
    private var tvReservationPhone: TextView? = null
    private var tvReservationEmail: TextView? = null
    private var tvReservationName: TextView? = null
    private var tvReservationGuest: TextView? = null
    private var tvInstructions: TextView? = null
    private var llOrderDetails: LinearLayout? = null
    private var llReservationDetails: LinearLayout? = null
    private var tvOrderThankYouMessage: TextView? = null
    private var tvOrderTitle: TextView? = null
    private var llAddReview: LinearLayout? = null
    private var cvInstruction: LinearLayout? = null
    private var cvDeliveryInstruction: LinearLayout? = null
    private var tvDeliveryInstructions: TextView? = null
    private var tvDeliveryInstructionsTitle: TextView? = null
    private var llHome: LinearLayout? = null
    /**
     * Backing list for surchangesAdapter, refilled in place like carts.
     */
    private val surchargesItems: java.util.ArrayList<Surcharges> = java.util.ArrayList()
    private var surchangesAdapter: SurchargesAdapter? = null
    /**
     * Created in setupUI and registered only between onResume and onPause.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * viewModels() scopes the instance to this fragment, so getViewModel, the fetch calls and the
     * rating call all share it.
     */
    private val trackOrderViewModel: TrackOrderViewModel by viewModels()

    override fun onResume() {
        super.onResume()
        // The receiver is created in setupUI, so it stays unregistered until setupUI has run.
        // Registration in onResume is paired with unregistration in onPause.
        if (activity != null && broadcastReceiver != null) LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(broadcastReceiver!!, IntentFilter("pushNotification"))
    }

    override fun onPause() {
        // Unregistering happens before super.onPause while the activity is still attached.
        if (activity != null && broadcastReceiver != null) LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(broadcastReceiver!!)
        super.onPause()
    }

    override fun onDestroyView() {
        // The strip animator repeats forever, so it is cancelled here. This stops its update
        // listener from moving views that are being torn down.
        stripAnimator?.cancel()
        super.onDestroyView()
    }

    override fun getBindingVariable(): Int = 58
    /**
     * Attaches this fragment as navigator each time the base asks for the view model, so the view
     * model's navigator callbacks reach this fragment.
     */
    override fun getViewModel(): TrackOrderViewModel {
        trackOrderViewModel.setNavigator(this)
        return trackOrderViewModel
    }

    override fun getLayoutId(): Int {
        // Any theme value other than theme2 or theme3 falls back to the theme1 layout. This
        // matches the else branches in initViews and the theme1 getter.
        return if (Application.currentTheme == "theme2") R.layout.fragment_track_order_gogrubz
        else if (Application.currentTheme == "theme3") R.layout.fragment_track_order_foodgp
        else R.layout.fragment_track_order
    }

    override fun setupUI() {
        // initViews must run before anything reads the view fields, and getArgumentData must run
        // before fetchData because fetchData branches on orderId.
        initViews()
        loggedInUser = myPreferences.loggedInUserDetails
        getArgumentData()
        fetchData()
        tvOrderTitle?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // Reservation mode shows only the reservation section, titled with bookingId. Order mode
        // shows the order section titled "Order #ORD00" plus the id, so orderId "42" reads "Order
        // #ORD0042"; with no id it reads "Your Order".
        if (!isNullOrEmpty(reservationId)) {
            llOrderDetails?.visibility = View.GONE
            llReservationDetails?.visibility = View.VISIBLE
            tvOrderTitle?.text = bookingId
        } else {
            llReservationDetails?.visibility = View.GONE
            llOrderDetails?.visibility = View.VISIBLE
            if (!isNullOrEmpty(orderId)) {
                tvOrderTitle?.text = "Order #ORD00$orderId"
            } else tvOrderTitle?.text = "Your Order"
        }
        // Both adapters are bound to the shared lists that the observers refill, so later loads
        // only need notifyDataSetChanged.
        rvCartItems?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        cartAdapter = OrderHistoryCartAdapter(carts, true, false)
        rvCartItems?.adapter = cartAdapter
        surchangesAdapter = SurchargesAdapter(requireActivity(), 1, surchargesItems)
        rvSurchages?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvSurchages?.adapter = surchangesAdapter
        // Pulling to refresh reloads whichever of order or reservation fetchData selects, and the
        // LOADING state then turns the spinner on.
        swipeRefreshLayout?.setOnRefreshListener {
            fetchData()
        }
        btnBackClick()
        // Any local broadcast on "pushNotification" whose boolean extra refresh is true reloads
        // the data, and other broadcasts are ignored. The receiver exists only after this point,
        // which the registration in onResume relies on.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getBooleanExtra("refresh", false)) {
                    fetchData()
                }
            }
        }
    }

    /**
     * requireArguments throws IllegalStateException when the fragment has no arguments. Missing
     * string keys give null and missing boolean keys give false.
     */
    private fun getArgumentData() {
        orderId = requireArguments().getString("orderId")
        reservationId = requireArguments().getString("reservation_id")
        bookingId = requireArguments().getString("booking_id")
        fromPayment = requireArguments().getBoolean("fromPayment")
        isDinein = requireArguments().getBoolean("isDineIn")
        shouldRate = requireArguments().getBoolean("shouldRate")
    }

    /**
     * The theme1 back arrow lives in theme1.included, and the else branch reads the included
     * header of the theme2 binding. After payment the arrow navigates home, otherwise it acts like
     * system back. Exceptions from either path are caught and ignored.
     */
    private fun btnBackClick() {
        if (Application.currentTheme == "theme1") {
            theme1.included.llBackArrow.setOnClickListener {
                try {
                    if (fromPayment) {
                        findNavController().navigate(TrackOrderDirections.actionTrackToHome())
                    } else requireActivity().onBackPressed()
                } catch (e: Exception) {
                }
            }
        } else {
            theme2?.included?.llBackArrow?.setOnClickListener {
                try {
                    if (fromPayment) {
                        findNavController().navigate(TrackOrderDirections.actionTrackToHome())
                    } else requireActivity().onBackPressed()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Called through TrackOrderNavigator. It opens the same review dialog that shouldRate opens
     * automatically.
     */
    override fun addReviewClick() {
        openReviewDialog()
    }

    override fun backHomeClick() {
        findNavController().navigate(TrackOrderDirections.actionTrackToHome())
    }

    /**
     * Toggles the order details section. Only theme2 has the Hide/Show label, so in the other
     * themes just the visibility flips. Any label text other than "Hide" becomes "Hide".
     */
    override fun hideShowClick() {
        theme2?.tvHideShow?.text = if (theme2?.tvHideShow?.text == "Hide") "Show" else "Hide"
        llOrderDetails?.visibility = if (llOrderDetails?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * A non-empty orderId always wins. Otherwise the reservation path runs, which does nothing
     * when reservationId is empty too. setIsFromOrder tells the theme2 or theme3 layout which mode
     * it is in; only the active binding is non-null, so only one of the two calls takes effect.
     */
    private fun fetchData() {
        if (!isNullOrEmpty(orderId)) {
            fetchOrder()
            if (Application.currentTheme == "theme2" || Application.currentTheme == "theme3") {
                theme2?.setIsFromOrder(true)
                theme3?.setIsFromOrder(true)
            }
        } else {
            fetchReservation()
            if (Application.currentTheme == "theme2" || Application.currentTheme == "theme3") {
                theme2?.setIsFromOrder(false)
                theme3?.setIsFromOrder(false)
            }
        }
    }

    private fun fetchReservation() {
        // The emptiness check covers the !! on the next line.
        if (!isNullOrEmpty(reservationId)) {
            trackOrderViewModel.executeFetchReservation(reservationId!!)
        }
    }

    private fun fetchOrder() {
        // Called only from fetchData after orderId was checked non-empty, which is what keeps the
        // !! from throwing.
        trackOrderViewModel.executeFetchOrder(orderId!!)
    }

    /**
     * Each LiveData reports LOADING, SUCCESS or ERROR. LiveData observers run on the main thread,
     * so every runOnUiThread block below executes immediately, before the code that follows it.
     */
    override fun setupObserver() {
        trackOrderViewModel.lvFetchOrders.observe(this) {
            when (it.status) {
                // LOADING hides the content and shows the refresh spinner until SUCCESS or ERROR
                // arrives.
                Status.LOADING -> {
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            swipeRefreshLayout?.isRefreshing = true
                            nestedScrollView?.visibility = View.GONE
                        }
                    }
                }
                // On success the content is shown again first, and then the new data is applied.
                Status.SUCCESS -> {
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            swipeRefreshLayout?.isRefreshing = false
                            nestedScrollView?.visibility = View.VISIBLE
                        }
                    }
                    // The model is also set on the theme2 or theme3 binding, whichever is active,
                    // for that layout's data binding.
                    orderDetails = it.data
                    if (Application.currentTheme == "theme2" || Application.currentTheme == "theme3") {
                        theme2?.setModel(orderDetails)
                        theme3?.setModel(orderDetails)
                    }
                    try {
                        // Clears the saved last order id once the loaded order matches it. The
                        // match compares strings, so an order id 42 matches a stored "42".
                        // Failures here are only printed, so the rest of the screen still updates.
                        if (toNonNullString(myPreferences.lastOrderId) != "") {
                            if (orderDetails?.id.toString().equals(myPreferences.lastOrderId)) myPreferences.clearLastOrderID()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Surcharges are replaced only when the new list is non-empty. A null or empty
                    // list leaves whatever was loaded before.
                    if (orderDetails!!.surcharges != null) {
                        if (orderDetails!!.surcharges.size > 0) {
                            surchargesItems.clear()
                            surchargesItems.addAll(orderDetails!!.surcharges)
                            surchangesAdapter!!.notifyDataSetChanged()
                        }
                    }
                    // updateViews runs before firstTime is cleared because it reads firstTime to
                    // decide on the automatic review dialog.
                    updateViews()
                    firstTime = false
                }
                // ERROR only stops the spinner, so content hidden by LOADING stays hidden. The
                // no-internet notice appears only when the device is offline.
                Status.ERROR -> {
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            swipeRefreshLayout?.isRefreshing = false
                        }
                    }
                    if (!CommonFunctions.isConnected(activity)) noInternet(activity)
                }
                else -> {}
            }
        }
        // Reservation loads follow the same LOADING and ERROR handling as orders.
        trackOrderViewModel.lvFetchReservation.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            swipeRefreshLayout?.isRefreshing = true
                            nestedScrollView?.visibility = View.GONE
                        }
                    }
                }
                Status.SUCCESS -> {
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            swipeRefreshLayout?.isRefreshing = false
                            nestedScrollView?.visibility = View.VISIBLE
                            // In the reservation path the result is stored and applied inside the
                            // same block, after the content becomes visible.
                            reservationDetails = it.data!!
                            updateBookingViews()
                        }
                    }
                }
                Status.ERROR -> {
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            swipeRefreshLayout?.isRefreshing = false
                        }
                    }
                    if (!CommonFunctions.isConnected(activity)) noInternet(activity)
                }
                else -> {}
            }
        }
        // Rating results: SUCCESS shows the confirmation dialog, which reloads the data when its
        // animation ends so the review row can update. ERROR shows the message as a toast.
        trackOrderViewModel.lvSendRatings.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                }
                Status.SUCCESS -> {
                    showReviewDone()
                }
                Status.ERROR -> {
                    if (!CommonFunctions.isConnected(activity)) noInternet(activity)
                    showToast(it.message, requireActivity())
                }
                else -> {}
            }
        }
    }

    /**
     * Fills the reservation section from reservationDetails. Payment lines appear only when both
     * card_id and booking_amount are non-empty. The booking date is reformatted from yyyy-MM-dd to
     * dd MMM yyyy and followed by booking_time. Any exception is printed and skips the remaining
     * updates, including the stepper.
     */
    private fun updateBookingViews() {
        try {
            if (reservationDetails != null) {
                tvOrderText?.text = "Booking Number"
                tvOrderSummary?.text = "Booking Details"
                tvStatus?.text = "Booking Status"
                tvEstTime?.text = reservationDetails?.status
                if (toNonNullString(reservationDetails?.card_id).isNotEmpty()) {
                    if (toNonNullString(reservationDetails?.booking_amount).isNotEmpty()) {
                        if (txtCard != null) txtCard?.text = "Card Payment: ** " + reservationDetails?.card_view?.card_number
                        txtAmount?.text = "Paid Amount: " + reservationDetails?.booking_amount
                    }
                }
                tvReservationName?.text = "Name: " + reservationDetails!!.customer_name
                tvReservationEmail?.text = "Email: " + reservationDetails!!.booking_email
                tvReservationPhone?.text = "Phone number: " + reservationDetails!!.booking_phone
                tvReservationGuest?.text = "Guest count: " + reservationDetails!!.guest_count
                tvReservationDateTime?.text =
                    "Date and time: " + CommonFunctions.formatDate(reservationDetails!!.booking_date, "yyyy-MM-dd", "dd MMM yyyy") + " at " + reservationDetails!!.booking_time
                if (!isNullOrEmpty(reservationDetails!!.booking_instruction)) {
                    tvReservationInstructions?.visibility = View.VISIBLE
                    tvReservationInstructions?.text = "Booking instructions: ${reservationDetails!!.booking_instruction}"
                } else {
                    tvReservationInstructions?.visibility = View.GONE
                }
                // Status is matched case-insensitively. pending and approved set both a headline
                // and a thank-you text, while cancel, rejected and failed set only a headline. Any
                // other status leaves the headline as it was and the message empty.
                var thankYouMessage = ""
                if (reservationDetails!!.status.equals("pending", true)) {
                    tvTitle?.text = "Your reservation has been placed"
                    thankYouMessage = "Thank you, your reservation has been successfully placed. Please wait for the restaurant to confirm your reservation and booking time. "
                } else if (reservationDetails!!.status.equals("approved", true)) {
                    tvTitle?.text = "Your reservation has been approved"
                    thankYouMessage = "Your reservation from " + reservationDetails!!.restaurant!!.restaurant_name + " has been approved"
                } else if (reservationDetails!!.status.equals("cancel", true) || reservationDetails!!.status.equals("rejected", true) || reservationDetails!!.status.equals(
                        "failed", true
                    )
                ) {
                    if (tvTitle != null) tvTitle!!.text = "We are sorry but, your reservation from " + reservationDetails!!.restaurant!!.restaurant_name + " has been rejected"
                }
                // The message row is hidden when no text was chosen, or in theme3, where initViews
                // leaves it null.
                if (thankYouMessage.isEmpty() || Application.currentTheme == "theme3") tvOrderThankYouMessage?.visibility = View.GONE else tvOrderThankYouMessage?.visibility = View.VISIBLE
                tvOrderThankYouMessage?.text = thankYouMessage
                setUpStepperAndAnimation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("InflateParams")
    private fun showReviewDone() {
        val alertDialog = AlertDialog.Builder(requireActivity()).create()
        // The transparent window background means only the inflated layout's own background shows.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_order_placed, null)
        val animationView = dialogView.findViewById<LottieAnimationView>(R.id.animation_view)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tvMessage)
        animationView.setAnimation(R.raw.review_star)
        tvMessage.text = "Review submitted successfully"
        animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                alertDialog.dismiss()
                fetchData()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun updateViews() {
        try {
            if (orderDetails != null) {
                tvOrderText?.text = "Order Number"
                tvOrderSummary?.text = "Order Summery"
                // Built only to pick the logo through paymentMethodLogo at the end. card_brand is
                // filled only for stripe orders that carry a brand.
                val paymentMethod = PaymentMethod()
                paymentMethod.type = orderDetails!!.payment_method
                tvCardDetails?.visibility = View.GONE
                // The payment method is matched case-insensitively. stripe, paypal, wallet and
                // credit show the paid amount: the grand total minus wallet_amount when the total
                // is larger, otherwise the full total. A 25 total with 5 from the wallet shows 20,
                // while a 10 total with 15 in the wallet shows 10. A null or unknown method leaves
                // tvPaymentMethodName untouched.
                if (orderDetails!!.payment_method != null) {
                    if (orderDetails!!.payment_method.equals("stripe", true)) {
                        if (orderDetails!!.card_view != null) {
                            if (!isNullOrEmpty(orderDetails!!.card_view!!.card_brand)) {
                                paymentMethod.card_brand = orderDetails!!.card_view!!.card_brand
                                if (tvCardDetails != null) tvCardDetails!!.text = String.format("**** %s", orderDetails!!.card_view!!.card_number)
                                if (tvCardDetails != null) tvCardDetails!!.visibility = View.VISIBLE
                            } else tvCardDetails?.visibility = View.GONE
                        } else tvCardDetails?.visibility = View.GONE
                        if (tvPaymentMethodName != null) tvPaymentMethodName!!.text = String.format(
                            "%s%s Paid via Credit/Debit card",
                            Application.currencySymbol,
                            if (orderDetails!!.order_grand_total > orderDetails!!.wallet_amount) Application.format(orderDetails!!.order_grand_total - orderDetails!!.wallet_amount)
                            else Application.format(orderDetails!!.order_grand_total)
                        )
                    } else if (orderDetails!!.payment_method.equals("paypal", true)) {
                        // The amount follows the same wallet rule as the card branch.
                        if (tvPaymentMethodName != null) tvPaymentMethodName!!.text = String.format(
                            "%s%s Paid via Paypal", Application.currencySymbol,
                            if (orderDetails!!.order_grand_total > orderDetails!!.wallet_amount) Application.format(orderDetails!!.order_grand_total - orderDetails!!.wallet_amount)
                            else Application.format(orderDetails!!.order_grand_total)
                        )
                    } else if (orderDetails!!.payment_method.equals("cod", true)) {
                        // Cash orders read as unpaid until the status is delivered.
                        if (!orderDetails!!.status.equals("delivered", true)) tvPaymentMethodName?.text = "Cash Payment\nUnpaid" else tvPaymentMethodName?.text =
                            "Cash Payment"
                    } else if (orderDetails!!.payment_method.equals("wallet", true) || orderDetails!!.payment_method.equals("credit", true)) {
                        if (tvPaymentMethodName != null) tvPaymentMethodName!!.text = String.format(
                            "%s%s Paid via Credit",
                            Application.currencySymbol,
                            if (orderDetails!!.order_grand_total > orderDetails!!.wallet_amount) Application.format(orderDetails!!.order_grand_total - orderDetails!!.wallet_amount)
                            else Application.format(orderDetails!!.order_grand_total)
                        )
                    }
                }
                if (tvSubtotal != null) tvSubtotal!!.text = String.format("%s%s", Application.currencySymbol, Application.format(orderDetails!!.order_sub_total))
                // Rows with their own amount are shown only when that amount is above zero.
                if (orderDetails!!.service_charge > 0) {
                    llServiceCharge?.visibility = View.VISIBLE
                    if (tvServiceFee != null) tvServiceFee!!.text = String.format("%s%s", Application.currencySymbol, Application.format(orderDetails!!.service_charge))
                } else {
                    tvServiceFee?.visibility = View.GONE
                    llServiceCharge?.visibility = View.GONE
                }
                // Voucher and offer amounts are summed into one discount row. For example, 2 and
                // 1.5 show as "-", then the currency symbol, then the formatted 3.5. The text is
                // set even when the row is hidden.
                if (orderDetails!!.voucher_amount + orderDetails!!.offer_amount > 0) llDiscount?.visibility = View.VISIBLE else llDiscount?.visibility = View.GONE
                if (tvDiscount != null) tvDiscount!!.text = String.format(
                    "-%s%s", Application.currencySymbol, Application.format(orderDetails!!.voucher_amount + orderDetails!!.offer_amount)
                )
                // reward_used counts as used for "yes" or "y" in any case. The %% in the label
                // format prints a literal percent sign after the formatted percentage.
                if (orderDetails!!.reward_used.equals("yes", true) || orderDetails!!.reward_used.equals("y", true)) {
                    llRewardDiscount?.visibility = View.VISIBLE
                    if (tvRewardDiscountLabel != null) tvRewardDiscountLabel!!.text =
                        String.format("Reward discount (%s%%)", Application.format(orderDetails!!.reward_offer_percentage))
                    if (tvRewardDiscount != null) tvRewardDiscount!!.text = String.format("-%s%s", Application.currencySymbol, Application.format(orderDetails!!.reward_offer))
                } else {
                    llRewardDiscount?.visibility = View.GONE
                }
                // Tip and delivery fee belong only to delivery orders. These rows are only ever
                // hidden here, so when they do show, that depends on the layout's own visibility.
                if (orderDetails!!.order_type.equals("delivery", true)) {
                    if (orderDetails!!.driver_tip > 0) {
                        if (tvTipAmount != null) tvTipAmount!!.text = String.format("%s%s", Application.currencySymbol, Application.format(orderDetails!!.driver_tip))
                    } else {
                        llTipAmount?.visibility = View.GONE
                    }
                    if (orderDetails!!.delivery_charge > 0) {
                        if (tvDeliveryFee != null) tvDeliveryFee!!.text = String.format("%s%s", Application.currencySymbol, Application.format(orderDetails!!.delivery_charge))
                    } else {
                        llDelivery?.visibility = View.GONE
                    }
                } else {
                    llTipAmount?.visibility = View.GONE
                    llDelivery?.visibility = View.GONE
                }
                // The charity message is written only together with a positive charity amount.
                if (orderDetails!!.charity_amount > 0) {
                    if (tvCharityAmount != null) tvCharityAmount!!.text = String.format("%s%s", Application.currencySymbol, Application.format(orderDetails!!.charity_amount))
                    tvCharityMessage?.text = orderDetails!!.charity_message
                } else {
                    llCharityAmount?.visibility = View.GONE
                }
                // Reads surchargesItems, which the observer refilled just before calling this
                // method.
                if (surchargesItems.size > 0) llSurcharges?.visibility = View.VISIBLE else llSurcharges?.visibility = View.GONE
                if (orderDetails!!.wallet_amount > 0) {
                    if (tvWalletAmount != null) tvWalletAmount!!.text = String.format("%s%s", Application.currencySymbol, Application.format(orderDetails!!.wallet_amount))
                } else {
                    llWalletAmount?.visibility = View.GONE
                }
                // The displayed total adds charity_amount to order_grand_total, so a grand total
                // of 20 with 1 of charity displays 21.
                if (tvTotal != null) tvTotal!!.text = String.format(
                    "%s%s", Application.currencySymbol, Application.format(orderDetails!!.order_grand_total + orderDetails!!.charity_amount)
                )
                // Both instruction blocks are toggled on every call, so an instruction removed
                // between loads hides its block.
                if (isNullOrEmpty(orderDetails!!.order_description)) {
                    tvInstructionsTitle?.visibility = View.GONE
                    cvInstruction?.visibility = View.GONE
                } else {
                    tvInstructionsTitle?.visibility = View.VISIBLE
                    cvInstruction?.visibility = View.VISIBLE
                    tvInstructions?.text = orderDetails!!.order_description
                }
                if (isNullOrEmpty(orderDetails!!.delivery_instruction)) {
                    tvDeliveryInstructionsTitle?.visibility = View.GONE
                    cvDeliveryInstruction?.visibility = View.GONE
                } else {
                    tvDeliveryInstructionsTitle?.visibility = View.VISIBLE
                    cvDeliveryInstruction?.visibility = View.VISIBLE
                    tvDeliveryInstructions?.text = orderDetails!!.delivery_instruction
                }
                ivMethod?.setImageResource(paymentMethodLogo(paymentMethod))
                // Cart rows are replaced only when the new cart_view is non-empty. A null or empty
                // list keeps the rows already shown.
                if (orderDetails!!.cart_view != null) {
                    if (orderDetails!!.cart_view!!.size > 0) {
                        carts.clear()
                        if (orderDetails!!.cart_view != null) carts.addAll(orderDetails!!.cart_view!!)
                        cartAdapter!!.notifyDataSetChanged()
                    }
                }
                // Status is matched case-insensitively. pending, accepted, waiting or driver
                // accepted, collected and delivered each set a headline and a message. cancel,
                // rejected and failed set only the headline, which leaves the message empty and
                // its row hidden.
                var thankYouMessage = ""
                if (orderDetails!!.status.equals("pending", true)) {
                    tvTitle?.text = "Your order has been placed"
                    // The backslash stops Kotlin interpolation, so the text holds a literal
                    // $order_type, which is swapped below for "delivery" or "pickup".
                    thankYouMessage =
                        "Thank you, your order has been successfully placed. Please wait for the restaurant to confirm your order and \$order_type time. "
                } else if (orderDetails!!.status.equals("accepted", true)) {
                    tvTitle?.text = "Your order has been accepted"
                    thankYouMessage = "Your order has been accepted, please wait while they prepare your food."
                } else if (orderDetails!!.status.equals("waiting", true) || orderDetails!!.status.equals("driver accepted", true)) {
                    tvTitle?.text = "Your order is getting prepared"
                    thankYouMessage = "Your meal is being cooked up by the chef.  "
                } else if (orderDetails!!.status.equals("collected", true)) {
                    tvTitle?.text = "Your order is on the way"
                    thankYouMessage = "Sit tight, your meal is on its way to you. "
                } else if (orderDetails!!.status.equals("delivered", true)) {
                    thankYouMessage =
                        if (orderDetails!!.order_type.equals("delivery", true)) {
                            tvTitle?.text = "Your order has been delivered"
                            "Enjoy your meal. Remember to leave a review once your finished."
                        } else {
                            tvTitle?.text = "Your order has been collected"
                            "Enjoy your meal. Remember to leave a review once your finished."
                        }
                } else if (orderDetails!!.status.equals("cancel", true) || orderDetails!!.status.equals("rejected", true) || orderDetails!!.status.equals(
                        "failed",
                        true
                    )
                ) {
                    tvTitle?.text = "We are sorry but, your order has been rejected"
                }
                if (thankYouMessage.isEmpty() || Application.currentTheme == "theme3") tvOrderThankYouMessage?.visibility = View.GONE else tvOrderThankYouMessage?.visibility = View.VISIBLE
                // For a pickup order that is still pending, this yields "...confirm your order and
                // pickup time. ".
                tvOrderThankYouMessage?.text = thankYouMessage.replace(
                    "\$order_type", if (orderDetails!!.order_type.equals("delivery", true)) "delivery" else "pickup", false
                )
                setUpStepperAndAnimation()
                // Opens the review dialog automatically only on the first successful load, and
                // only when the arguments asked for it.
                if (firstTime) {
                    if (shouldRate) openReviewDialog()
                }
                // The add-review row can show only for a delivered order with a non-empty
                // order_type. Every other case hides it.
                if (orderDetails!!.status.equals("delivered", true)) {
                    if (!isNullOrEmpty(orderDetails!!.order_type)) {
                        if (orderDetails!!.reviews != null) {
                            orderDetails!!.reviews?.let { review ->
                                if (review.customer_id == myPreferences.loggedInUserDetails!!.id) llAddReview?.visibility = View.GONE
                                else llAddReview?.visibility = View.VISIBLE
                            }
                            // An order that already has a review never offers adding another one
                            llAddReview?.visibility = View.GONE
                        } else {
                            llAddReview?.visibility = View.VISIBLE
                        }
                    } else {
                        llAddReview?.visibility = View.GONE
                    }
                } else {
                    llAddReview?.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("InflateParams")
    private fun openReviewDialog() {
        val alertDialog = AlertDialog.Builder(requireActivity()).create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_write_review, null)
        val rbRatings = dialogView.findViewById<SimpleRatingBar>(R.id.rating)
        val etComment = dialogView.findViewById<EditText>(R.id.et_Reviewtext)
        val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
        val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
        val tvInfo = dialogView.findViewById<View>(R.id.tvInfo)
        tvConfirm.setOnClickListener { v: View? ->
            val comment = etComment.text.toString()
            val ratings = rbRatings.rating
            CommonFunctions.hideKeyboard(requireActivity(), etComment)
            if (ratings < 1f) showToast("Please enter rating", requireActivity())
            else {
                sendrating(ratings, comment)
                alertDialog.dismiss()
            }
        }
        tvCancel.setOnClickListener { v: View? -> alertDialog.dismiss() }
        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Sends the order id, the restaurant id, the user id, the dine-in flag as "1" or "0", the
     * rating truncated to an Int (4.5 becomes 4) and the comment. The last argument is always an
     * empty string. orderId, Application.RESTAURANT_ID and loggedInUser must all be non-null here.
     */
    private fun sendrating(ratings: Float, review: String) {
        trackOrderViewModel.executeSendRatings(
            orderId!!, Application.RESTAURANT_ID!!, loggedInUser!!.id.toString(), if (isDinein) "1" else "0", ratings.toInt(), review, ""
        )
    }

    /**
     * Builds the step labels for the current state, sets the indicator position and the Lottie
     * clip, and restarts the sliding strip. Order data is checked first, and reservation data is
     * used only when no order is loaded. theme3 labels carry a title and a subtitle; the other
     * themes use single titles with line breaks.
     */
    private fun setUpStepperAndAnimation() {
        if (orderDetails != null) {
            stateProgressBar?.visibility = View.VISIBLE
            val states: MutableList<OrderTimelineStatus> = if (Application.currentTheme == "theme3") arrayListOf(
                OrderTimelineStatus(title = "Order Placed", subtitle = "Your order has been received"),
                OrderTimelineStatus(title = "Order has been accepted", subtitle = "Restaurant is reviewing your order"),
                OrderTimelineStatus(title = "Preparing", subtitle = "Cooking your delicious meal"),
                OrderTimelineStatus(title = "On the way", subtitle = "Rider is on the road"),
                OrderTimelineStatus(title = "Delivered", subtitle = "Enjoy your food!")
            ) else arrayListOf(
                OrderTimelineStatus("Order\nPlaced"), OrderTimelineStatus("Order has\nbeen accepted"), OrderTimelineStatus("Preparing"), OrderTimelineStatus("On the way"),
                OrderTimelineStatus("Delivered")
            )
            val pickupStates: MutableList<OrderTimelineStatus> = if (Application.currentTheme == "theme3") arrayListOf(
                OrderTimelineStatus(title = "Order Placed", subtitle = "We’ve received your pickup request"),
                OrderTimelineStatus(title = "Order has been accepted", subtitle = "Restaurant confirmed your pickup"),
                OrderTimelineStatus(title = "Collected", subtitle = "You’ve collected your order")
            ) else arrayListOf(
                OrderTimelineStatus("Order\nPlaced"), OrderTimelineStatus("Order has\nbeen accepted"), OrderTimelineStatus("Collected")
            )
            val rejectedStates: List<OrderTimelineStatus>
            if (Application.currentTheme == "theme3") {
                // The rejection text takes the restaurant name from
                // Application.openedRestaurantDetails, not from the order itself.
                val msg = "Sorry, but your order from ${Application.openedRestaurantDetails?.restaurant_name} cannot be accepted at the moment"
                rejectedStates = listOf(OrderTimelineStatus(title = "Order Rejected", subtitle = msg))
            } else {
                rejectedStates = listOf(OrderTimelineStatus("Sorry, but your order from " + Application.openedRestaurantDetails?.restaurant_name + "\n cannot be accepted at the moment"))
            }
            // Delivery orders use five steps and pickup orders three. When preparation text
            // exists, the third step (index 2) shows the due time from pending through driver
            // accepted. It reads "Prepared" once the order is collected or delivered.
            if (orderDetails!!.order_type.equals("delivery", true)) {
                if (!isNullOrEmpty(orderDetails!!.preparation) && (orderDetails!!.status.equals("pending", true)
                            || orderDetails!!.status.equals("accepted", true)
                            || orderDetails!!.status.equals("waiting", true)
                            || orderDetails!!.status.equals("driver accepted", true))
                ) {
                    states[2] = if (Application.currentTheme == "theme3") {
                        states[2].copy(subtitle = "Due ${orderDetails!!.preparation}")
                    } else OrderTimelineStatus("Preparing\nDue ${orderDetails!!.preparation}")
                } else if (!isNullOrEmpty(orderDetails!!.preparation) && (orderDetails!!.status.equals("collected", true) || orderDetails!!.status.equals("delivered", true))) {
                    states[2] = if (Application.currentTheme == "theme3") {
                        states[2].copy(title = "Prepared", subtitle = "Meal is ready")
                    } else OrderTimelineStatus("Prepared")
                }
                // The indicator gets a new ArrayList copy, so the local states list is not shared
                // with it.
                stateDescriptionData = java.util.ArrayList(states)
                stateProgressBar?.texts = stateDescriptionData
            } else {
                stateDescriptionData = java.util.ArrayList(pickupStates)
                stateProgressBar?.texts = stateDescriptionData
                // Pickup starts at position 3, and the status checks below override it for pending
                // and accepted.
                stateProgressBar?.currentItem = 3
            }
            // The statuses are exclusive, so at most one of these blocks applies. pending sets 1
            // and a delivered delivery order sets 5, the number of delivery steps.
            if (orderDetails!!.status.equals("pending", true)) {
                stateProgressBar?.currentItem = 1
                orderStatusView?.setAnimation(R.raw.order_waiting)
            }
            if (orderDetails!!.status.equals("accepted", true)) {
                stateProgressBar?.currentItem = 2
                orderStatusView?.setAnimation(R.raw.order_placed)
            }
            if (orderDetails!!.status.equals("waiting", true) || orderDetails!!.status.equals("driver accepted", true)) {
                stateProgressBar?.currentItem = 3
                orderStatusView?.setAnimation(R.raw.preparing_food)
            }
            if (orderDetails!!.status.equals("collected", true)) {
                stateProgressBar?.currentItem = 4
                orderStatusView?.setAnimation(R.raw.on_the_way_order)
            }
            if (orderDetails!!.status.equals("delivered", true)) {
                // A delivered pickup order sits on 3, the last of its three steps.
                if (orderDetails!!.order_type.equals("delivery", true)) stateProgressBar?.currentItem = 5
                else stateProgressBar?.currentItem = 3
                orderStatusView?.setAnimation(R.raw.food_delivered)
            }
            // A cancelled, rejected or failed order swaps the whole step list for a single message
            // and points the indicator at it.
            if (orderDetails!!.status.equals("cancel", true) || orderDetails!!.status.equals("rejected", true) || orderDetails!!.status.equals("failed", true)) {
                orderStatusView?.setAnimation(R.raw.order_rejected)
                stateDescriptionData = ArrayList(rejectedStates)
                stateProgressBar?.texts = stateDescriptionData
                stateProgressBar?.currentItem = 1
            }
            // Plays the clip chosen above. A status that matches none of the checks keeps whatever
            // clip was set before.
            orderStatusView?.playAnimation()
            // A looping animator with a 9-second cycle replaces the one an earlier load started.
            stripAnimator?.cancel()
            // Worked example: if first is 300 px wide, then at progress 0.5 first sits at 150 and
            // second at -150. second always trails first by one width, so when progress wraps from
            // 1 to 0, second has reached 0, the spot first starts from, and the strip loops
            // without a jump. A width of 0, before layout or without first, keeps both images
            // still.
            val animator = ValueAnimator.ofFloat(0f, 1f)
            stripAnimator = animator
            animator.repeatCount = Animation.INFINITE
            animator.interpolator = LinearInterpolator()
            animator.duration = 9000L
            animator.addUpdateListener { animation ->
                val progress = animation.animatedValue as Float
                val width = first?.width?.toFloat() ?: 0f
                val translationX = width * progress
                first?.translationX = translationX
                second?.translationX = translationX - width
            }

            animator.start()
        } else if (reservationDetails != null) {
            // For reservations the step indicator is hidden, though its labels and position are
            // still set. The two steps are placed and accepted, and approved plays the same clip
            // as a delivered order.
            stateProgressBar?.visibility = View.GONE
            val states: List<OrderTimelineStatus> = if (Application.currentTheme == "theme3") listOf(
                OrderTimelineStatus(title = "Reservation Placed", subtitle = "Your reservation has been received"),
                OrderTimelineStatus(title = "Reservation Accepted", subtitle = "Restaurant confirmed your reservation")
            ) else listOf(
                OrderTimelineStatus("Reservation Placed"), OrderTimelineStatus("Reservation Accepted")
            )
            val rejectedStates: List<OrderTimelineStatus>
            if (Application.currentTheme == "theme3") {
                val restaurantName = Application.openedRestaurantDetails?.restaurant_name ?: ""
                val msg = "Sorry, but your reservation from $restaurantName cannot be accepted at the moment"
                rejectedStates = listOf(OrderTimelineStatus(title = "Reservation Rejected", subtitle = msg))
            } else {
                rejectedStates = listOf(OrderTimelineStatus("Sorry, but your reservation from " + Application.openedRestaurantDetails!!.restaurant_name + "\n cannot be accepted at the moment"))
            }
            if (reservationDetails!!.status.equals("pending", true)) {
                stateProgressBar?.currentItem = 1
                orderStatusView?.setAnimation(R.raw.order_waiting)
            }
            if (reservationDetails!!.status.equals("approved", true)) {
                stateProgressBar?.currentItem = 2
                orderStatusView?.setAnimation(R.raw.food_delivered)
            }
            // A cancelled, rejected or failed reservation replaces both steps with a single
            // message. Any other status uses the two normal steps.
            if (reservationDetails!!.status.equals("cancel", true) || reservationDetails!!.status.equals("rejected", true) || reservationDetails!!.status.equals("failed", true)) {
                orderStatusView?.setAnimation(R.raw.order_rejected)
                stateProgressBar?.currentItem = 1
                stateDescriptionData = java.util.ArrayList(rejectedStates)
            } else {
                stateDescriptionData = java.util.ArrayList(states)
            }
            stateProgressBar?.texts = stateDescriptionData
            orderStatusView?.playAnimation()
            // Same strip animation as in the order branch, cancelling any earlier animator first.
            stripAnimator?.cancel()
            val animator = ValueAnimator.ofFloat(0f, 1f)
            stripAnimator = animator
            animator.repeatCount = Animation.INFINITE
            animator.interpolator = LinearInterpolator()
            animator.duration = 9000L
            animator.addUpdateListener { animation ->
                val progress = animation.animatedValue as Float
                val width = first?.width?.toFloat() ?: 0f
                val translationX = width * progress
                first?.translationX = translationX
                second?.translationX = translationX - width
            }

            animator.start()
        }
    }
}
