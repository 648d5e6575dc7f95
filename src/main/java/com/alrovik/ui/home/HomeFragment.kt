/*
 * Runs the home screen of a restaurant: a menu with category chips and search, allergen chips,
 * offer banners, a delivery and pickup switch, a cart and last-order strip, and an optional table
 * check when the arguments name a table. setupUI binds whichever of three layouts
 * Application.currentTheme selects, builds the adapters and requests the restaurant detail. That
 * observer asks for time slots, whose observer picks delivery or pickup and requests the menu; the
 * menu observer then rebuilds allergens, the feed and the offers. feed holds every row in display
 * order, and filtered is the copy the menu adapter draws.
 */
package com.alrovik.ui.home

import android.content.BroadcastReceiver
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.alrovik.R
import com.alrovik.data.adapter.OffersAdapter
import com.alrovik.data.adapter.RestaurantMenuAdapter
import com.alrovik.data.adapter.RestaurantMenuCategoryAdapter
import com.alrovik.data.adapter.SnippetAdapter
import com.alrovik.data.local.my_preferences.MyPreferences
import com.alrovik.data.model.AllOffers
import com.alrovik.data.model.AllergyItem
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.Category
import com.alrovik.data.model.Menu
import com.alrovik.data.model.OfferSimplify
import com.alrovik.data.model.OrderHistory
import com.alrovik.data.model.Postcode
import com.alrovik.data.model.TimeSlotResponce
import com.alrovik.databinding.FragmentHomeBinding
import com.alrovik.databinding.FragmentHomeFoodgoBinding
import com.alrovik.databinding.FragmentHomeGogrubzBinding
import dagger.hilt.android.AndroidEntryPoint
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import com.alrovik.ui.base.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import com.bumptech.glide.Glide
import com.alrovik.common.CommonFunctions
import com.alrovik.common.Constants
import com.alrovik.data.model.Header
import com.alrovik.interfaces.RecyclerViewItemClickListener
import com.alrovik.ui.transport.TransportActivity
import java.util.Timer
import java.util.TimerTask
import com.google.gson.Gson
import com.alrovik.data.model.CartSummary
import com.alrovik.data.model.RestaurantMiniSnippet
import com.alrovik.ui.base.BaseFragment
import com.alrovik.ui.main.MainActivity
import com.alrovik.utils.Validators
import kotlinx.coroutines.withContext
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import com.alrovik.utils.showToast
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.alrovik.data.model.CartItem
import com.alrovik.utils.toNonNullString
import android.annotation.SuppressLint
import com.alrovik.data.local.data_source.Status
import com.alrovik.utils.EventObserver
import java.util.Locale
import org.json.JSONException
import com.alrovik.data.model.Allergy
import com.alrovik.data.model.AllergyCaution
import com.alrovik.data.model.TimeSlots
import com.alrovik.data.model.DayOffer
import com.alrovik.data.model.DayPriceOffer
import com.alrovik.data.model.DayProductOffer
import com.alrovik.data.model.Offer
import com.alrovik.data.model.PriceOffer
import com.alrovik.data.model.ProductOffer
import java.text.DecimalFormat
import java.text.ParseException
import java.util.Date
import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.alrovik.common.MyLocation
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

@AndroidEntryPoint(BaseFragment::class)
open class HomeFragment : Hilt_HomeFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {

    /**
     * Navigation arguments for this destination; setupUI reads isFromRecorder from them. The table
     * values in onViewCreated are read from the raw arguments bundle instead.
     */
    private val args: HomeFragmentArgs by navArgs()

    /**
     * Injected by Hilt, then replaced in onViewCreated by a MyPreferences built from
     * requireContext(), so code that runs after onViewCreated works with that second instance.
     */
    @Inject
    override lateinit var myPreferences: MyPreferences

    /**
     * The view fields from here down are copied out of the active binding by initView. A view that
     * the current theme's layout does not provide stays null, which is why some of them are
     * reached through ?. while the ones every layout provides are dereferenced with !!.
     */
    private var rootView: LinearLayout? = null
    private var llDineIn: LinearLayout? = null
    private var llLocation: LinearLayout? = null
    private var llMainData: LinearLayout? = null
    private var llData: CoordinatorLayout? = null
    private var llPostcode: LinearLayout? = null
    private var ivReservation: LinearLayout? = null
    private var llLoading: LinearLayout? = null
    internal var llCustomDelivery: LinearLayout? = null
    internal var llCustomPickup: LinearLayout? = null
    private var llTopCustomDelivery: LinearLayout? = null
    private var llTopCustomPickup: LinearLayout? = null
    private var tvCustomDelivery: TextView? = null
    private var tvCustomSubDelivery: TextView? = null
    private var tvCustomPickup: TextView? = null
    private var tvCustomSubPickup: TextView? = null
    private var llNoData: LinearLayout? = null
    private var llFilter: LinearLayout? = null
    private var llOffers: LinearLayout? = null
    private var rlMainData: FrameLayout? = null
    private var customToolbar: RelativeLayout? = null
    private var filterAppbar: AppBarLayout? = null
    private var collapsingLayout: CollapsingToolbarLayout? = null
    private var ivBackArrowTop: ImageView? = null
    private var ivRestaurant: ImageView? = null
    private var ivSearchTop: ImageView? = null
    private var ivShare: ImageView? = null
    private var layoutHeader: FrameLayout? = null
    private var ivBackArrow: ImageView? = null
    private var ivClosePostcode: ImageView? = null
    private var ivSearch: ImageView? = null
    private var ivCurrentLocation: ImageView? = null
    private var ivCloseMenu: ImageView? = null
    private var ivSearchMenu: ImageView? = null
    private var ivCustomDelivery: ImageView? = null
    private var ivCustomPickup: ImageView? = null
    private var ivBasket: ImageView? = null
    private var tvRestaurant: TextView? = null
    private var tvUserName: TextView? = null
    private var tvChangeLocation: TextView? = null
    private var tvRestaurants: TextView? = null
    private var ratting: TextView? = null
    private var address: TextView? = null
    private var tvOpenTime: TextView? = null
    private var resTime: TextView? = null
    private var tvTitle: TextView? = null
    private var tvMessage: TextView? = null
    private var tvSubText: TextView? = null
    private var tvCheckout: TextView? = null
    internal var llCheckout: RelativeLayout? = null
    private var llMiniSnippet: RelativeLayout? = null
    private var animation_view: LottieAnimationView? = null
    internal var etPostcode: EditText? = null
    private var etSearch: EditText? = null
    private var tvLocation: AppCompatTextView? = null
    private var rvOffers: RecyclerView? = null
    private var rvMenu: RecyclerView? = null
    private var rvMenuCategory: RecyclerView? = null
    private var rvSnippetItems: RecyclerView? = null
    private var offersIndicator: ScrollingPagerIndicator? = null
    private var recyclerIndicator: ScrollingPagerIndicator? = null
    private var dinein_animation_view: LottieAnimationView? = null
    private var animationPostcode: LottieAnimationView? = null
    internal var tvTotal: TextView? = null
    internal var tvCartCount: TextView? = null
    private var ivUserImage: CircleImageView? = null
    private var cvUserImage: CardView? = null
    private var llIndicatorContainer: LinearLayout? = null
    /**
     * Holds a GridLayoutManager for theme3 and a LinearLayoutManager otherwise. GridLayoutManager
     * extends LinearLayoutManager, so the scroll listener, scrollToCategory, onResume and onPause
     * treat both the same way.
     */
    var menuLayoutManager: LinearLayoutManager? = null
    private var categoryLayoutManager: LinearLayoutManager? = null
    /**
     * Drives the offers carousel; the timer task in setupUI reads it every 3000 ms to pick the
     * next banner.
     */
    var offerLayoutManager: LinearLayoutManager? = null
    /**
     * One instance is reused for every category tap: scrollToCategory sets its targetPosition
     * before each startSmoothScroll call.
     */
    private var menuSmoothScroller: RecyclerView.SmoothScroller? = null
    private var categorySmoothScroller: RecyclerView.SmoothScroller? = null
    internal var menuAdapter: RestaurantMenuAdapter? = null
    /**
     * Every menu item of every category, flattened from restaurant.restaurant_menus by the menu
     * observer. setUpAdapters reads it for featured items, and findMenuItemById searches it
     * outside dine-in.
     */
    private val restaurant_menu = ArrayList<Menu>()
    /**
     * Read in place of restaurant_menu whenever Application.isDineInOpen is true, both for
     * featured items and by findMenuItemById.
     */
    private val dinein_restaurant_menu = ArrayList<Menu>()
    /**
     * Chips drawn by categoryAdapter, in the same order as their headers appear in feed; the
     * optional "Recommended" chip with id 0 comes first. The scroll listener turns a row's
     * category into an index in this list.
     */
    private val categories = ArrayList<Category>()
    /**
     * Featured items (featured equal to "yes", any case) collected by setUpAdapters; each gets
     * category_id 0 so that it belongs to the Recommended group.
     */
    private val suggested = ArrayList<Menu>()
    /**
     * Every row in display order: an Allergy row, an optional AllergyCaution row, the Recommended
     * header and its items, then each category header followed by its items. The scroll listener
     * and scrollToCategory use positions in this list, which match adapter rows while filtered is
     * a full copy of it.
     */
    private val feed = ArrayList<Any>()
    /**
     * Order type passed to the cart screen. It starts as "delivery" and changes only when
     * deliveryType(1) or pickupType(1) runs.
     */
    private var selectedOrderType = "delivery"
    private var message: String? = null
    private var categoryAdapter: RestaurantMenuCategoryAdapter? = null
    /**
     * Categories from restaurant_menus, with menuNew holding their items; searchMenu walks this
     * list. It never holds the Recommended group, which searchMenu takes from suggested instead.
     */
    private val menucategoryArrayList = ArrayList<Category>()
    /**
     * Banner rows built by setUpOffers. Its size also decides whether llOffers is shown again
     * after the keyboard closes and in displayAddress.
     */
    private val offers = ArrayList<OfferSimplify>()
    private var offersAdapter: OffersAdapter? = null
    private var allOffers: AllOffers? = null
    /**
     * Rows drawn by menuAdapter. setUpAdapters and a blank search copy feed into it, while
     * searchMenu replaces it with the matching groups.
     */
    private val filtered = ArrayList<Any>()
    /**
     * Chips shown in the Allergy row. It is a var because setUpLessAllergies may swap in a new
     * list, so setUpAdapters wraps the current reference in a fresh Allergy each time it runs.
     */
    private var allergies = ArrayList<AllergyItem>()
    /**
     * All allergen chips the restaurant declares, built by initlizeAlergies; the expanded and
     * collapsed chip lists are cut from this list.
     */
    private val mainAllergyItems = ArrayList<AllergyItem>()
    private var snippetAdapter: SnippetAdapter? = null
    /**
     * Remembers the last keyboard state seen by the global layout listener, so offers are hidden
     * or shown once per change rather than on every layout pass.
     */
    private var isKeyboardShowing = false
    /**
     * Created in setupUI, registered with LocalBroadcastManager in onResume and unregistered in
     * onPause; while it is null both calls are skipped.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    private val homeViewModel: HomeViewModel by viewModels()
    /**
     * Table values read in onViewCreated when the arguments contain table_id; sendScannerApi uses
     * them for the table check and for checkout.
     */
    private var table_id: String? = null
    /**
     * Assigned in the same branch that sets table_id, and sendScannerApi runs only with a non-null
     * table_id, so checkoutNavigation reads it after it has been assigned.
     */
    private lateinit var table_number: String
    private var qr_code: String? = null
    /**
     * Pages of the swipeable strip: a RestaurantMiniSnippet for a cart with a positive total
     * first, then the last order as an OrderHistory. manageLastOrderClick tells them apart by
     * type.
     */
    private val snippetArrayList = ArrayList<Any>()
    /**
     * Holds at most one order, because the last-order observer clears it before adding the newest
     * qualifying order.
     */
    private val lastOrderList = ArrayList<OrderHistory>()
    /**
     * Postcode that the address bar shows and fetchRestaurantDetails sends. It is taken from
     * preferences in setupUI and replaced by a successful postcode search; while it is null,
     * displayAddress can open the postcode entry.
     */
    private var currentPostcode: Postcode? = null
    /**
     * setupUI fills calendar, dateFormat and date with the device date as MM/dd/yyyy and logs it.
     */
    private var calendar: Calendar? = null
    private var dateFormat: SimpleDateFormat? = null
    private var date: String? = null
    /**
     * Latest time slots. The time slot observer stores it before calling
     * validateRestaurantOpeningAndClosing, which reads its delivery and pickup entries with !!.
     */
    private var timeSlotsModel: TimeSlotResponce? = null

    /**
     * uiScope runs on the main dispatcher under this job and belongs to the fragment rather than
     * to its view; the custom delivery and pickup clicks launch on it.
     */
    private val job: CompletableJob = Job()
    private val uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * First visible menu row, saved in onPause and scrolled back to in onResume.
     */
    private var lastScrollPosition: Int = 0

    /**
     * Restaurant on show: loaded from preferences in setupUI, then replaced by each successful
     * detail response, whose categories the menu observer overwrites in place.
     */
    internal var restaurant: BusinessRestaurant? = null

    // Binding of the layout variant in use; only one of these matches at a time
    private val theme1: FragmentHomeBinding
        get() = viewDataBinding as FragmentHomeBinding

    /**
     * as? yields null when the binding is another variant, so theme2 and theme3 can be read under
     * any theme. theme1 uses a hard cast that throws unless the binding is FragmentHomeBinding,
     * and initView touches it only in the "theme1" branch.
     */
    private val theme2: FragmentHomeGogrubzBinding?
        get() = viewDataBinding as? FragmentHomeGogrubzBinding

    private val theme3: FragmentHomeFoodgoBinding?
        get() = viewDataBinding as? FragmentHomeFoodgoBinding

    override fun getBindingVariable(): Int {
        return 22
    }

    override fun onResume() {
        super.onResume()
        // Writes the loaded restaurant back to preferences each time the screen resumes; nothing
        // is written before one is loaded.
        restaurant?.let { myPreferences.saveCurrentRestaurant(it) }
        // The dine-in flag is recomputed from the is_dinein argument on every resume. No arguments
        // or no key gives false, and then the scanned qr_code is dropped.
        Application.isDineInOpen = arguments?.getBoolean("is_dinein") ?: false
        if (!Application.isDineInOpen) {
            qr_code = null
        }

        // Redraws every menu row. It is launched on the view lifecycle scope so it is dropped if
        // the view goes away first, and the isAdded check skips it when the fragment is detached.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (isAdded) {
                menuAdapter?.notifyDataSetChanged()
            }
        }

        // Registered only while resumed and unregistered in onPause, so "pushNotification"
        // broadcasts reach this fragment only while it is on screen.
        if (isAdded && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(broadcastReceiver!!, IntentFilter(
                "pushNotification"))
        }

        // Refreshes the cart badge, then either updates the checkout layout for a guest or asks
        // for the last order for a signed-in user; the observer of that request rebuilds the
        // strip.
        checkAndUpdateCheckoutLayout()
        
        // Restore scroll position
        rvMenu?.post {
            // Posted so that it runs after the list has been laid out. as? keeps this from
            // throwing if the list has no linear manager, and a GridLayoutManager passes the cast.
            val layoutManager = rvMenu?.layoutManager as? LinearLayoutManager
            layoutManager?.scrollToPosition(lastScrollPosition)
        }
    }

    /**
     * Part of HomeNavigator; this screen does nothing for this call, and reservationClick below is
     * the same.
     */
    override fun miniSnippetClick() {
    }

    override fun reservationClick() {

    }


    /**
     * Reads the table arguments and, when a table is present, starts the table check. The order
     * matters: the scanner flag is written true before the check below reads it.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the injected preferences with a new instance for this context.
        myPreferences = MyPreferences(requireContext())


        initController()
        // Three cases. No arguments, or arguments without table_id, take the normal path. A
        // table_id makes qr_code and table_number required, and their !! reads throw if either is
        // missing.
        if (arguments == null) {
            getData()
        } else {
            if (arguments?.getString("table_id") == null) {
                getData()
            } else {
                table_id = requireArguments().getString("table_id")!!
                qr_code = requireArguments().getString("qr_code")!!
                table_number = requireArguments().getString("table_number")!!
                myPreferences.putBoolean("scanner", true)
            }
        }

        // The scanner flag lives in preferences, but the call also needs table_id, which is set
        // only from this view's arguments. A flag left true from an earlier screen therefore does
        // nothing on its own.
        if (myPreferences.getBoolean("scanner", false)) {
            table_id?.let { sendScannerApi(it) }
        }

    }

    /**
     * Checks the scanned table with the server and routes on the answer. No connection or a false
     * answer clears the scanner flag and shows the normal home, and DataError only hides the
     * loader. A true answer stamps last_updated and, unless the id is "suspect", opens checkout or
     * the normal home.
     */
    private fun sendScannerApi(table_id: String) {

        if (checkInternetConnection()) {
            lifecycleScope.launch {

                // Location("") has an empty provider name. The coordinates are copied into it for
                // the log line below and are not sent with the request.
                val loc = Location("")
                val currentLocation = LoginUserCurrentLocation()
                loc.latitude = currentLocation.lat
                loc.longitude = currentLocation.lon
                CommonUtils.showLogE(
                    "scanner table check", restaurant?.sub_domain, " ",
                    table_id, " ",
                    loc.latitude,
                    loc.longitude
                )

                // restaurant must already be set, because its sub_domain is read with !!, which
                // throws otherwise.
                when (val resource =
                    homeViewModel.qRcodeScannerApi(restaurant!!.sub_domain, table_id)) {

                    is Resource.Loading -> {
                        binding?.llLoading?.visible()

                    }
                    is Resource.DataError -> {
                        binding?.llLoading?.gone()
                    }

                    is Resource.Success -> {
                        // resource.data is a Boolean, and true means the table was accepted.
                        if (resource.data) {
                            binding?.llLoading?.gone()

                            // Device time as yyyy-MM-dd HH:mm:ss, stored under last_updated.
                            myPreferences.putString(
                                "last_updated",
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().time)
                            )
                            // The id "suspect" passes the check but only clears the scanner flag,
                            // with no navigation.
                            if (table_id != "suspect") {
                                myPreferences.putBoolean("scanner", true)
                                // Without arguments the check_basket preference decides: "scanner"
                                // opens checkout as delivery, and any other value shows the normal
                                // home.
                                if (arguments == null) {
                                    if (myPreferences.getString("check_basket", "") == "scanner") {
                                        checkoutNavigation(
                                            "delivery",
                                            false,
                                            table_id,
                                            table_number
                                        )
                                    } else {
                                        setAlternateHome()

                                    }
                                } else {
                                    // With arguments, a missing order_type opens checkout as
                                    // delivery, and any order_type value opens it as dine_in.
                                    if (arguments?.getString("order_type") == null) {
                                        checkoutNavigation(
                                            "delivery",
                                            false,
                                            table_id,
                                            table_number
                                        )
                                    } else {
                                        checkoutNavigation(
                                            "dine_in",
                                            false,
                                            table_id,
                                            table_number
                                        )
                                    }
                                }

                            } else {
                                myPreferences.putBoolean("scanner", false)
                            }
                        } else {
                            // A false answer is handled like no connection: the normal home is
                            // shown and the flag is cleared.
                            binding?.llLoading?.gone()

                            setAlternateHome()
                            myPreferences.putBoolean("scanner", false)
                        }

                    }
                }
            }
        } else {
            binding?.llLoading?.gone()

            setAlternateHome()

            myPreferences.putBoolean("scanner", false)

        }
    }

    /**
     * Opens checkout for the given order type with no table, item, schedule or group; every other
     * argument is null, zero or false. navigate returns Unit, hence the Unit? return type.
     */
    private fun checkoutNavigation(type: String): Unit? {
        val directions = HomeFragmentDirections.actionHomeFragmentToCheckoutFragment(
            restaurant = restaurant,
            item = null,
            orderId = null,
            orderType = type,
            scheduleId = null,
            tableId = null,
            tableNumber = null,
            headerCount = 0,
            dataCount = 0,
            messageString = null,
            dialog = false,
            scheduleTime = null,
            groupName = null,
            slotId = null,
            bothField = null,
            multiOrderData = null,
            restaurantName = null,
            restaurantLogo = null,
            arrivalTime = null,
            notes = null,
            dateSlot = null,
            orderScheduleTime = null,
            groupPreOrder = null,
            reloadCheckout = null,
            showSubDesc = null,
            showSubPrice = null,
            multiGroupId = null,
            groupCount = 0,
            bar = false,
            building = null,
            classNumber = null,
            orderNotes = null,
            instructions = null,
            orderDate = null
        )
        return findNavController().navigate(directions)
    }

    /**
     * The table variant of checkout. showDialog is forwarded as the dialog argument, and the table
     * id is passed through unchanged.
     */
    private fun checkoutNavigation(
        orderType: String,
        showDialog: Boolean,
        tableId: String,
        tableNumber: String
    ): Unit? {
        // table_number reaches checkout with a "T-" prefix, so "12" becomes "T-12". orderType
        // arrives as "delivery" or "dine_in" from sendScannerApi.
        val directions = HomeFragmentDirections.actionHomeFragmentToCheckoutFragment(
            restaurant = restaurant,
            item = null,
            orderId = null,
            orderType = orderType,
            scheduleId = null,
            tableId = tableId,
            tableNumber = "T-$tableNumber",
            headerCount = 0,
            dataCount = 0,
            messageString = null,
            dialog = showDialog,
            scheduleTime = null,
            groupName = null,
            slotId = null,
            bothField = null,
            multiOrderData = null,
            restaurantName = null,
            restaurantLogo = null,
            arrivalTime = null,
            notes = null,
            dateSlot = null,
            orderScheduleTime = null,
            groupPreOrder = null,
            reloadCheckout = null,
            showSubDesc = null,
            showSubPrice = null,
            multiGroupId = null,
            groupCount = 0,
            bar = false,
            building = null,
            classNumber = null,
            orderNotes = null,
            instructions = null,
            orderDate = null
        )
        // restaurant is the one setupUI read from preferences; it is null only before any
        // restaurant was ever loaded.
        return findNavController().navigate(directions)
    }


    /**
     * Copies each view from the binding that matches Application.currentTheme into the fields
     * above; any other theme name leaves them all null. It must run before the rest of setupUI,
     * since setupUI, setListeners and the observers read these fields, many of them with !!.
     */
    private fun initView(view: View) {
        rootView = when (Application.currentTheme) {
            "theme1" -> theme1.rootView
            "theme2" -> theme2?.rootView
            "theme3" -> theme3?.rootView
            else -> null
        }

        llDineIn = when (Application.currentTheme) {
            "theme1" -> theme1.llDineIn
            "theme3" -> theme3?.llDineIn
            else -> null
        }

        llLocation = when (Application.currentTheme) {
            "theme1" -> theme1.llLocation
            "theme2" -> theme2?.llLocation
            "theme3" -> theme3?.llLocation
            else -> null
        }

        llPostcode = when (Application.currentTheme) {
            "theme1" -> theme1.llPostcode
            "theme2" -> theme2?.llPostcode
            "theme3" -> theme3?.llPostcode
            else -> null
        }

        llLoading = when (Application.currentTheme) {
            "theme1" -> theme1.llLoading
            "theme2" -> theme2?.llLoading
            "theme3" -> theme3?.llLoading
            else -> null
        }

        ivReservation = when (Application.currentTheme) {
            "theme1" -> theme1.ivReservation
            "theme2" -> theme2?.ivReservation
            "theme3" -> theme3?.ivReservation
            else -> null
        }

        tvSubText = when (Application.currentTheme) {
            "theme3" -> theme3?.tvSubText
            else -> null
        }

        llFilter = when (Application.currentTheme) {
            "theme1" -> theme1.llFilter
            "theme2" -> theme2?.llFilter
            "theme3" -> theme3?.llFilter
            else -> null
        }

        llOffers = when (Application.currentTheme) {
            "theme1" -> theme1.llOffers
            "theme2" -> theme2?.llOffers
            "theme3" -> theme3?.llOffers
            else -> null
        }

        llCustomDelivery = when (Application.currentTheme) {
            "theme1" -> theme1.llCustomDelivery
            "theme2" -> theme2?.llCustomDelivery
            "theme3" -> theme3?.llCustomDelivery
            else -> null
        }

        llCustomPickup = when (Application.currentTheme) {
            "theme1" -> theme1.llCustomPickup
            "theme2" -> theme2?.llCustomPickup
            "theme3" -> theme3?.llCustomPickup
            else -> null
        }

        llTopCustomDelivery = when (Application.currentTheme) {
            "theme1" -> theme1.llTopCustomDelivery
            "theme2" -> theme2?.llTopCustomDelivery
            "theme3" -> theme3?.llTopCustomDelivery
            else -> null
        }

        llTopCustomPickup = when (Application.currentTheme) {
            "theme1" -> theme1.llTopCustomPickup
            "theme2" -> theme2?.llTopCustomPickup
            "theme3" -> theme3?.llTopCustomPickup
            else -> null
        }

        llNoData = when (Application.currentTheme) {
            "theme1" -> theme1.llNoData
            "theme2" -> theme2?.llNoData
            "theme3" -> theme3?.llNoData
            else -> null
        }

        // The main content container differs by theme: llMainData in theme1 and theme2, rlMainData
        // in theme3. Show and hide code sets both through ?., so each theme updates the one it
        // has.
        llMainData = when (Application.currentTheme) {
            "theme1" -> theme1.llMainData
            "theme2" -> theme2?.llMainData
            else -> null
        }
        rlMainData = when (Application.currentTheme) {
            "theme3" -> theme3?.rlMainData
            else -> null
        }
        // The page dots container exists only in theme3. updateMiniView and ivBackArrowClick show
        // it when the strip has more than one page.
        llIndicatorContainer = when (Application.currentTheme) {
            "theme3" -> theme3?.llIndicatorContainer
            else -> null
        }
        llData = when (Application.currentTheme) {
            "theme1" -> theme1.llData
            "theme2" -> theme2?.llData
            "theme3" -> theme3?.llData
            else -> null
        }
        filterAppbar = when (Application.currentTheme) {
            "theme1" -> theme1.filterAppbar
            "theme2" -> theme2?.filterAppbar
            "theme3" -> theme3?.filterAppbar
            else -> null
        }
        collapsingLayout = when (Application.currentTheme) {
            "theme1" -> theme1.collapsingLayout
            "theme2" -> theme2?.collapsingLayout
            "theme3" -> theme3?.collapsingLayout
            else -> null
        }

        layoutHeader = when (Application.currentTheme) {
            "theme2" -> theme2?.layoutHeader
            else -> null
        }

        customToolbar = when (Application.currentTheme) {
            "theme1" -> theme1.customToolbar
            "theme2" -> theme2?.customToolbar
            "theme3" -> theme3?.customToolbar
            else -> null
        }

        llCheckout = when (Application.currentTheme) {
            "theme1" -> theme1.llCheckout
            "theme2" -> theme2?.llCheckout
            "theme3" -> theme3?.llCheckout
            else -> null
        }
        llMiniSnippet = when (Application.currentTheme) {
            "theme1" -> theme1.llMiniSnippet
            "theme2" -> theme2?.llMiniSnippet
            "theme3" -> theme3?.llMiniSnippet
            else -> null
        }

        ivBackArrowTop = when (Application.currentTheme) {
            "theme1" -> theme1.ivBackArrowTop
            else -> null
        }
        ivRestaurant = when (Application.currentTheme) {
            "theme1" -> theme1.ivRestaurant
            else -> null
        }
        ivSearchTop = when (Application.currentTheme) {
            "theme1" -> theme1.ivSearchTop
            "theme2" -> theme2?.ivSearchTop
            "theme3" -> theme3?.ivSearchTop
            else -> null
        }
        ivShare = when (Application.currentTheme) {
            "theme1" -> theme1.ivShare
            "theme2" -> theme2?.ivShare
            "theme3" -> theme3?.ivShare
            else -> null
        }

        ivBackArrow = when (Application.currentTheme) {
            "theme1" -> theme1.ivBackArrow
            "theme2" -> theme2?.ivBackArrow
            "theme3" -> theme3?.ivBackArrow
            else -> null
        }

        ivClosePostcode = when (Application.currentTheme) {
            "theme1" -> theme1.ivClosePostcode
            "theme2" -> theme2?.ivClosePostcode
            "theme3" -> theme3?.ivClosePostcode
            else -> null
        }
        ivSearch = when (Application.currentTheme) {
            "theme1" -> theme1.ivSearch
            "theme2" -> theme2?.ivSearch
            "theme3" -> theme3?.ivSearch
            else -> null
        }
        ivCurrentLocation = when (Application.currentTheme) {
            "theme1" -> theme1.ivCurrentLocation
            "theme2" -> theme2?.ivCurrentLocation
            "theme3" -> theme3?.ivCurrentLocation
            else -> null
        }
        ivCloseMenu = when (Application.currentTheme) {
            "theme1" -> theme1.ivCloseMenu
            "theme2" -> theme2?.ivCloseMenu
            "theme3" -> theme3?.ivCloseMenu
            else -> null
        }
        ivSearchMenu = when (Application.currentTheme) {
            "theme1" -> theme1.ivSearchMenu
            "theme2" -> theme2?.ivSearchMenu
            "theme3" -> theme3?.ivSearchMenu
            else -> null
        }
        ivCustomDelivery = when (Application.currentTheme) {
            "theme1" -> theme1.ivCustomDelivery
            "theme2" -> theme2?.ivCustomDelivery
            "theme3" -> theme3?.ivCustomDelivery
            else -> null
        }
        ivCustomPickup = when (Application.currentTheme) {
            "theme1" -> theme1.ivCustomPickup
            "theme2" -> theme2?.ivCustomPickup
            "theme3" -> theme3?.ivCustomPickup
            else -> null
        }

        ivBasket = when (Application.currentTheme) {
            "theme1" -> theme1.ivBasket
            "theme2" -> theme2?.ivBasket
            "theme3" -> theme3?.ivBasket
            else -> null
        }

        tvRestaurant = when (Application.currentTheme) {
            "theme1" -> theme1.tvRestaurant
            "theme2" -> theme2?.tvRestaurant
            "theme3" -> theme3?.tvRestaurant
            else -> null
        }
        // The greeting text exists only in theme1, and the avatar views below exist only in
        // theme3.
        tvUserName = when (Application.currentTheme) {
            "theme1" -> theme1.tvUserName
            else -> null
        }
        ivUserImage = when (Application.currentTheme) {
            "theme3" -> theme3?.ivUserImage
            else -> null
        }
        cvUserImage = when (Application.currentTheme) {
            "theme3" -> theme3?.cvUserImage
            else -> null
        }
        tvChangeLocation = when (Application.currentTheme) {
            "theme1" -> theme1.tvChangeLocation
            "theme2" -> theme2?.tvChangeLocation
            "theme3" -> theme3?.tvChangeLocation
            else -> null
        }
        tvRestaurants = when (Application.currentTheme) {
            "theme2" -> theme2?.tvRestaurants
            else -> null
        }
        ratting = when (Application.currentTheme) {
            "theme2" -> theme2?.ratting
            else -> null
        }
        address = when (Application.currentTheme) {
            "theme2" -> theme2?.address
            else -> null
        }
        tvOpenTime = when (Application.currentTheme) {
            "theme2" -> theme2?.tvOpenTime
            else -> null
        }
        resTime = when (Application.currentTheme) {
            "theme2" -> theme2?.resTime
            else -> null
        }
        tvCustomDelivery = when (Application.currentTheme) {
            "theme1" -> theme1.tvCustomDelivery
            "theme2" -> theme2?.tvCustomDelivery
            "theme3" -> theme3?.tvCustomDelivery
            else -> null
        }
        tvCustomSubDelivery = when (Application.currentTheme) {
            "theme1" -> theme1.tvCustomSubDelivery
            "theme2" -> theme2?.tvCustomSubDelivery
            "theme3" -> theme3?.tvCustomSubDelivery
            else -> null
        }
        tvCustomPickup = when (Application.currentTheme) {
            "theme1" -> theme1.tvCustomPickup
            "theme2" -> theme2?.tvCustomPickup
            "theme3" -> theme3?.tvCustomPickup
            else -> null
        }
        tvCustomSubPickup = when (Application.currentTheme) {
            "theme1" -> theme1.tvCustomSubPickup
            "theme2" -> theme2?.tvCustomSubPickup
            "theme3" -> theme3?.tvCustomSubPickup
            else -> null
        }

        tvTitle = when (Application.currentTheme) {
            "theme1" -> theme1.tvTitle
            "theme2" -> theme2?.tvTitle
            else -> null
        }

        tvMessage = when (Application.currentTheme) {
            "theme1" -> theme1.tvMessage
            "theme2" -> theme2?.tvMessage
            "theme3" -> theme3?.tvMessage
            else -> null
        }

        tvCheckout = when (Application.currentTheme) {
            "theme1" -> theme1.tvCheckout
            "theme2" -> theme2?.tvCheckout
            "theme3" -> theme3?.tvCheckout
            else -> null
        }

        tvTotal = when (Application.currentTheme) {
            "theme1" -> theme1.tvTotal
            "theme2" -> theme2?.tvTotal
            "theme3" -> theme3?.tvTotal
            else -> null
        }
        // The cart count text is bound only for theme3.
        tvCartCount = when (Application.currentTheme) {
            "theme3" -> theme3?.tvCartCount
            else -> null
        }
        etPostcode = when (Application.currentTheme) {
            "theme1" -> theme1.etPostcode
            "theme2" -> theme2?.etPostcode
            "theme3" -> theme3?.etPostcode
            else -> null
        }
        etSearch = when (Application.currentTheme) {
            "theme1" -> theme1.etSearch
            "theme2" -> theme2?.etSearch
            "theme3" -> theme3?.etSearch
            else -> null
        }
        tvLocation = when (Application.currentTheme) {
            "theme1" -> theme1.tvLocation
            "theme2" -> theme2?.tvLocation
            "theme3" -> theme3?.tvLocation
            else -> null
        }
        rvOffers = when (Application.currentTheme) {
            "theme1" -> theme1.rvOffers
            "theme2" -> theme2?.rvOffers
            "theme3" -> theme3?.rvOffers
            else -> null
        }
        rvMenu = when (Application.currentTheme) {
            "theme1" -> theme1.rvMenu
            "theme2" -> theme2?.rvMenu
            "theme3" -> theme3?.rvMenu
            else -> null
        }
        rvMenuCategory = when (Application.currentTheme) {
            "theme1" -> theme1.rvMenuCategory
            "theme2" -> theme2?.rvMenuCategory
            "theme3" -> theme3?.rvMenuCategory
            else -> null
        }
        rvSnippetItems = when (Application.currentTheme) {
            "theme1" -> theme1.rvSnippetItems
            "theme2" -> theme2?.rvSnippetItems
            "theme3" -> theme3?.rvSnippetItems
            else -> null
        }
        offersIndicator = when (Application.currentTheme) {
            "theme1" -> theme1.offersIndicator
            "theme2" -> theme2?.offersIndicator
            "theme3" -> theme3?.offersIndicator
            else -> null
        }
        recyclerIndicator = when (Application.currentTheme) {
            "theme1" -> theme1.recyclerIndicator
            "theme2" -> theme2?.recyclerIndicator
            "theme3" -> theme3?.recyclerIndicator
            else -> null
        }
        dinein_animation_view = when (Application.currentTheme) {
            "theme1" -> theme1.dineinAnimationView
            "theme3" -> theme3?.dineinAnimationView
            else -> null
        }
        animationPostcode = when (Application.currentTheme) {
            "theme1" -> theme1.animationPostcode
            "theme2" -> theme2?.animationPostcode
            "theme3" -> theme3?.animationPostcode
            else -> null
        }
        animation_view = when (Application.currentTheme) {
            "theme1" -> theme1.animationView
            "theme2" -> theme2?.animationView
            "theme3" -> theme3?.animationView
            else -> null
        }

        tvRestaurants = when (Application.currentTheme) {
            "theme2" -> theme2?.tvRestaurants
            else -> null
        }

        ratting = when (Application.currentTheme) {
            "theme2" -> theme2?.ratting
            else -> null
        }

        address = when (Application.currentTheme) {
            "theme2" -> theme2?.address
            else -> null
        }

        tvOpenTime = when (Application.currentTheme) {
            "theme2" -> theme2?.tvOpenTime
            else -> null
        }
        layoutHeader = when (Application.currentTheme) {
            "theme2" -> theme2?.layoutHeader
            else -> null
        }
        resTime = when (Application.currentTheme) {
            "theme2" -> theme2?.resTime
            else -> null
        }

        tvOpenTime = when (Application.currentTheme) {
            "theme2" -> theme2?.tvOpenTime
            else -> null
        }
    }



    /**
     * Asks for today's slots. RESTAURANT_ID and CommonFunctions.today are read with !! and must be
     * set. The answer arrives through lvGetTimeSlots, whose observer decides between delivery and
     * pickup.
     */
    private fun fetchTimeSlots() {
        homeViewModel.executeTimeSlots(Application.RESTAURANT_ID!!, CommonFunctions.today!!)
    }

    /**
     * Both listeners sit on the activity's fragment manager and are tied to viewLifecycleOwner, so
     * they are removed when this view is destroyed and added again by the next setupUI.
     */
    private fun getFragmentResult() {
        requireActivity().supportFragmentManager
            .setFragmentResultListener("res_close", viewLifecycleOwner) { requestKey, result ->
                val shouldGoBack = result.getBoolean("shouldGoBack")
                // getBoolean returns false when shouldGoBack is absent, so only an explicit true
                // goes back.
                if (shouldGoBack) {
                    requireActivity().onBackPressed()
                }
            }

        // A "menu_item_add" result, whatever its bundle holds, re-checks which restaurant the cart
        // belongs to.
        requireActivity().supportFragmentManager
            .setFragmentResultListener("menu_item_add", viewLifecycleOwner) { requestKey, result ->
                addItemCartDialogListener()
            }
    }

    /**
     * Sets this fragment as the navigator on every call before returning the view model, so
     * callbacks from HomeViewModel reach it.
     */
    public override fun getViewModel(): HomeViewModel {
        homeViewModel.setNavigator(this)
        return homeViewModel
    }

    /**
     * theme1 maps to fragment_home, theme2 to the second layout, and any other value, null
     * included, to the third. This has to agree with the theme getters: theme1 hard-casts the
     * binding, so fragment_home must be chosen exactly when currentTheme is "theme1".
     */
    public override fun getLayoutId(): Int {
        return if (Application.currentTheme == "theme1") R.layout.fragment_home else if (Application.currentTheme == "theme2") R.layout.fragment_home_gogrubz else R.layout.fragment_home_foodgo
    }

    override fun setupUI() {
        val root = viewDataBinding.root
        // initView must come first, because everything below reads the view fields it fills.
        initView(root)
        // Navigates straight to the cart before the date, preferences and lists below are set up;
        // selectedOrderType is still "delivery" at this point.
        if (args.isFromRecorder) {
            findNavController().navigate(
                HomeFragmentDirections.actionHomeToCart(
                    selectedOrderType
                )
            )
        }
        getFragmentResult()

        // The device date is formatted as MM/dd/yyyy and only logged.
        calendar = Calendar.getInstance()
        dateFormat = SimpleDateFormat("MM/dd/yyyy")
        date = dateFormat!!.format(calendar!!.time)
        Log.e("device current date:", date)

        // A saved postcode becomes the current one. Without one, currentPostcode stays null and
        // fetchRestaurantDetails sends an empty postcode.
        if (myPreferences.currentPostcode != null) {
            currentPostcode = myPreferences.currentPostcode
        }

        // The cached restaurant lets the screen and the adapters built below use it before the
        // detail request returns; theme2's layout gets it as its model.
        if (myPreferences.currentRestaurantDetail != null) {
            restaurant = myPreferences.currentRestaurantDetail!!
            theme2?.setModel(restaurant)
        }
        // Signed in: the greeting is "Hi, " plus first_name (theme1), and the avatar loads with a
        // default image as placeholder and on error (theme3). Signed out: "Hi, User" and no
        // avatar.
        if (myPreferences.loggedInUserDetails != null) {
            if (tvUserName != null) tvUserName!!.setText(
                String.format(
                    "Hi, %s",
                    myPreferences.loggedInUserDetails!!.first_name
                )
            )
            if (cvUserImage != null) cvUserImage!!.setVisibility(View.VISIBLE)
            if (ivUserImage != null) Glide.with(requireActivity())
                .load(myPreferences.loggedInUserDetails!!.image_url)
                .placeholder(R.drawable.img_user_default)
                .error(R.drawable.img_user_default)
                .into(ivUserImage!!)
        } else {
            if (tvUserName != null) tvUserName!!.setText("Hi, User")
            if (cvUserImage != null) cvUserImage!!.setVisibility(View.GONE)
        }

        // The adapter draws the shared categories list, so setUpAdapters fills that list and
        // notifies it. Tapping a chip scrolls the menu to that category's header.
        categoryAdapter = RestaurantMenuCategoryAdapter(
            false,
            categories,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    scrollToCategory(data)
                }
            })

        categoryLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        rvMenuCategory!!.layoutManager = categoryLayoutManager
        rvMenuCategory!!.adapter = categoryAdapter

        // menuAdapter draws filtered. The show-image flag is true with no cached restaurant or a
        // null image_type, and otherwise only when image_type equals "yes" in any case; the menu
        // observer later sets it again from image_type.
        menuAdapter = RestaurantMenuAdapter(
            requireActivity(),
            filtered,
            if (restaurant != null) restaurant!!.image_type == null || restaurant!!.image_type.equals(
                "yes",
                ignoreCase = true
            ) else true, //show_image
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    // When online_order is "no" (any case), every row tap shows the closed message
                    // without going back. restaurant is read with !! here.
                    if (restaurant!!.online_order.equals("no", ignoreCase = true)) {
                        showRestaurantIsClosed(
                            "Unfortunately, " + restaurant!!.restaurant_name + " is currently not accepting online orders",
                            false
                        )
                    } else {
                        // A Header with addonId 1 opens the menu search activity with
                        // CODE_REFRESH; other headers do nothing.
                        if (data is Header) {
                            if (data.addonId == 1) {
                                startActivityForResult(
                                    Intent(
                                        requireActivity(),
                                        TransportActivity::class.java
                                    )
                                        .putExtra("destination", "search_menu")
                                        .putExtra("name", restaurant!!.restaurant_name)
                                        .putExtra("hideToolbar", true),
                                    Constants.CODE_REFRESH
                                )
                            }
                        } else {
                            // Items open only outside dine-in, and a null row is ignored.
                            if (!Application.isDineInOpen) {
                                if (data == null) return
                                menuItemClick(position, data)
                            }
                        }
                    }
                }
            }, object : RecyclerViewItemClickListener {
                // The second listener passes Menu rows to decrementItemFromCart.
                override fun onItemClick(position: Int, data: Any?) {
                    if (data is Menu) {
                        decrementItemFromCart(data, position)
                    }
                }
            })

        // theme3 shows items two per line.
        if (Application.currentTheme == "theme3") {
            menuLayoutManager = GridLayoutManager(getActivity(), 2)
            (menuLayoutManager as GridLayoutManager).setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                // Item rows (any of the three menu item layouts) take one of the two spans;
                // headers, allergy rows and rows seen before the adapter exists take both. For
                // rows header, item, item, the header spans the width and the two items share the
                // next line.
                override fun getSpanSize(position: Int): Int {
                    val type = if (menuAdapter != null) menuAdapter!!.getItemViewType(position) else null
                    return if (type == null || (type != R.layout.restaurant_menu_item_foodgo && type != R.layout.restaurant_menu_item_gogrubz && type != R.layout.restaurant_menu_item)
                    ) 2 else 1
                }
            })
        } else menuLayoutManager = LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false)

        rvMenu!!.layoutManager = menuLayoutManager
        rvMenu!!.adapter = menuAdapter

        // SNAP_TO_START puts the target at the left edge (chips) or the top edge (menu) rather
        // than just into view.
        categorySmoothScroller = object : LinearSmoothScroller(getActivity()) {
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
        }
        menuSmoothScroller = object : LinearSmoothScroller(getActivity()) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }

        /** snippet layout manager */
        rvSnippetItems!!.layoutManager =
            LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false)
        // each snippet takes the full width of the list
        val layoutManager = object : LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false) {
            // RecyclerView checks the params of each child it lays out. lp.width is overwritten on
            // every such check, and returning true accepts the params as they are instead of
            // generating new ones.
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                lp.width = width
                return true
            }
        }
        rvSnippetItems!!.layoutManager = layoutManager

        //attach snap helper to snippet recyclerView to scroll like ViewPager
        PagerSnapHelper().attachToRecyclerView(rvSnippetItems!!)
        // Snippet pages come from snippetArrayList, which updateMiniView refills; a tap goes to
        // manageLastOrderClick.
        snippetAdapter = SnippetAdapter(
            snippetArrayList,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    manageLastOrderClick(data)
                }
            })
        rvSnippetItems!!.setAdapter(snippetAdapter)
        // The dot indicator follows the snippet list's scroll position.
        recyclerIndicator!!.attachToRecyclerView(rvSnippetItems!!)
        // Posted so the refresh and relayout happen after the list has been measured, when the
        // width-matching manager above knows its width.
        rvSnippetItems!!.post(Runnable {
            if (snippetAdapter != null) snippetAdapter!!.notifyDataSetChanged()
            rvSnippetItems!!.requestLayout()
        })

        // setListeners needs the views and adapters built above. fetchRestaurantDetails then
        // starts the detail, time slot and menu chain.
        setListeners()
        fetchRestaurantDetails()

        // The receiver reacts only to intents whose boolean extra "refresh" is true; onResume
        // registers it for the "pushNotification" action.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getBooleanExtra("refresh", false)) {
                    checkAndUpdateCheckoutLayout()
                }
            }
        }

        /** HomeOffersAdapter*/offersAdapter = OffersAdapter(
            requireActivity(), offers,
            if (restaurant != null) restaurant!!.promoBanner else null,
            object : RecyclerViewItemClickListener {
                // Only the banner titled "recommend a friend" (any case) responds, by opening
                // rewards; setUpOffers builds that title as "Recommend a friend". The cast holds
                // because the offers list holds only OfferSimplify rows.
                override fun onItemClick(position: Int, data: Any?) {
                    if ((data as OfferSimplify).title.equals(
                            "recommend a friend",
                            ignoreCase = true
                        )
                    ) findNavController().navigate(HomeFragmentDirections.actionHomeToRewards())
                }
            })
        // The offers adapter above got the promoBanner of whichever restaurant was cached at this
        // point, or null before any restaurant was saved.
        offerLayoutManager = LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false)

        rvOffers!!.layoutManager = offerLayoutManager
        rvOffers!!.adapter = offersAdapter
        offersIndicator!!.attachToRecyclerView(rvOffers!!)
        // LinearSnapHelper settles the carousel on the banner nearest the centre after a fling.
        LinearSnapHelper().attachToRecyclerView(rvOffers!!)

        //offers sliding logic
        Timer().schedule(object : TimerTask() {
            // Runs on the Timer's own thread every 3000 ms from the start. It moves one banner
            // past the last fully visible one and wraps to 0 at the end. With 4 banners: last
            // fully visible 1 scrolls to 2; last fully visible 3 goes back to 0; none fully
            // visible (-1) scrolls to 0. Any exception is printed and the next tick tries again.
            override fun run() {
                try {
                    if (offerLayoutManager!!.findLastCompletelyVisibleItemPosition() <
                        offersAdapter!!.itemCount - 1
                    ) {
                        offerLayoutManager!!.smoothScrollToPosition(
                            rvOffers!!, RecyclerView.State(),
                            offerLayoutManager!!.findLastCompletelyVisibleItemPosition() + 1
                        )
                    } else {
                        offerLayoutManager!!.smoothScrollToPosition(
                            rvOffers!!, RecyclerView.State(), 0
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 0, 3000)

        // Shows either the postcode entry or the address bar, based on the cached restaurant and
        // postcode.
        displayAddress()
    }

    /**
     * Handles taps on a strip page by type. An OrderHistory opens that order. A String refreshes
     * the last order on IO before handing over to manageLastOrderClickMain. Anything else, such as
     * the cart page, opens the cart outside dine-in.
     */
    private fun manageLastOrderClick(data: Any?) {
        if(data is OrderHistory) {
            val intent = Intent(activity,TransportActivity::class.java)
            // An order with no order_type opens the receipt, and any other opens tracking. The
            // Boolean argument is true when status is "delivered", any case.
            if(Validators.isNullOrEmpty(data.order_type)) {
                intent.putExtra("is_dinein", true)
                if(data.status.equals("delivered", true)) {
                    findNavController().navigate(HomeFragmentDirections.actionHomeToOrderOrderreceipt(data.id.toString(), true))
                } else {
                    findNavController().navigate(HomeFragmentDirections.actionHomeToOrderOrderreceipt(data.id.toString(), false))
                }
            } else {
                if(data.status.equals("delivered", true)) {
                    findNavController().navigate(HomeFragmentDirections.actionHomeToOrderTrackorder(data.id.toString(), true))
                } else {
                    findNavController().navigate(HomeFragmentDirections.actionHomeToOrderTrackorder(data.id.toString(), false))
                }
            }
        }
        else if(data is String) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                fetchLastOrderDetails()

                withContext(Dispatchers.Main) {
                    manageLastOrderClickMain(this@HomeFragment)
                }
            }
        }
        else  {
            if (!Application.isDineInOpen) {
                openCheckout()
            }
        }
    }


    /**
     * Opens the cart for selectedOrderType, which is "delivery" unless pickup was selected.
     */
    private fun openCheckout() {
        findNavController().navigate(HomeFragmentDirections.actionHomeToCart(selectedOrderType))
    }

    /**
     * Works out on IO whether the cart belongs to this restaurant, then continues on the main
     * thread in addItemCartDialogListenerMain. With no database or DAO, the cart's restaurant id
     * is taken as -1.
     */
    private fun addItemCartDialogListener() {

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            val appDatabase = Application.appDatabase
            val cartDao = appDatabase?.cartDao()
            val restaurantId = if (appDatabase != null && cartDao != null) cartDao.getRestaurantId() else -1
            // Outside dine-in only: a cart of restaurant 7 while restaurant 7 is shown saves it as
            // the order restaurant, and a cart of restaurant 5 deletes the saved order restaurant.
            if (!Application.isDineInOpen) {
                if (restaurant != null && restaurantId == restaurant?.id)
                    myPreferences.saveOrderRestaurantDetail(restaurant)
                else
                    myPreferences.deleteOrderRestaurant()
            }

            withContext(Dispatchers.Main) {
                addItemCartDialogListenerMain(this@HomeFragment)
            }
        }
    }

    /**
     * shouldGoBack is passed to the closed screen as a navigation argument.
     */
    fun showRestaurantIsClosed(message: String, shouldGoBack: Boolean) {
         findNavController().navigate(HomeFragmentDirections.actionHomeToResclose(message, shouldGoBack))
    }

    /**
     * Routes a row tap by type. A Menu with price_option "multiple" or menu_addon "yes" (any case)
     * opens the item screen with the item as JSON and the dine-in flag. Any other Menu is added
     * straight to the cart, outside dine-in only.
     */
    override fun menuItemClick(position: Int, data: Any) {
        if (data is Menu) {
            val menu = data
            if ((menu.price_option).equals("multiple",true) || menu.menu_addon.equals("yes",true)) {
                try {
                    if(isAdded) {
                        findNavController().navigate(HomeFragmentDirections.actionHomeToMenu(Gson().toJson(data), Application.isDineInOpen))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else if(!Application.isDineInOpen){
                addItemToCart(menu, position)
            }
        } else if (data is String) {
            // The "more" chip expands the allergy row, and every other String collapses it;
            // setUpAdapters then rebuilds feed and filtered with the new chips.
            if (data.equals("more", true))
                setUpAllAllergies()
            else
                setUpLessAllergies()

            setUpAdapters()
        } else if(data is Header){
            if(data.addonId == 1){
                startActivityForResult(Intent(activity, TransportActivity::class.java).putExtra("destination","search_menu")
                    .putExtra("name",restaurant!!.restaurant_name)
                    .putExtra("hideToolbar",true),Constants.CODE_REFRESH)
            }
        }
    }

    /**
     * Cart writes run on IO under the view lifecycle scope, so they stop if the view is destroyed.
     * addItemToCartTask gets this fragment and the row position, and decrementItemFromCart below
     * follows the same pattern.
     */
    override fun addItemToCart(menuItem: Menu, position: Int) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            addItemToCartTask(menuItem, this@HomeFragment, position)
        }
    }

    override fun decrementItemFromCart(menuItem: Menu, position: Int) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            decrementItemFromCartTask(menuItem, this@HomeFragment, position)
        }
    }

    /**
     * Refreshes the cart count first. A guest's checkout layout is refreshed directly; for a
     * signed-in user the last-order request runs instead, and its observer rebuilds the strip.
     */
    private fun checkAndUpdateCheckoutLayout() {
        CommonFunctions.notifyCartCount(context)
        if (myPreferences.loggedInUserDetails == null)
            updateCheckoutLayout()
        else
            fetchLastOrderDetails()
    }

    /**
     * Reads the cart summary on IO from the dine-in cart or the normal cart, then hands it to
     * updateCheckoutLayoutMain on the main thread.
     */
    override fun updateCheckoutLayout() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            try {
                val cartSummary: CartSummary? = if (Application.isDineInOpen) {
                    Application.appDatabase?.dineinCartItemDao()?.getCartSummary()
                } else {
                    Application.appDatabase?.cartDao()?.getCartSummary()
                }

                // No database or DAO gives null, and the layout is left as it is.
                if (cartSummary == null)
                    return@launch

                withContext(Dispatchers.Main) {
                    updateCheckoutLayoutMain(cartSummary, this@HomeFragment)
                }
            } catch (ex: Exception) {
                // A failed read hands over to updateCheckoutLayoutError on the main thread.
                ex.printStackTrace()
                withContext(Dispatchers.Main) {
                    updateCheckoutLayoutError(this@HomeFragment)
                }
            }
        }
    }

    /**
     * Rebuilds the strip for a signed-in user. The list is cleared at once, a background thread
     * reads the cart and refills the list, and the UI thread shows the result. Example: a cart
     * total above 0 with 3 items plus a last order gives two pages, the badge "3" and visible
     * dots.
     */
    open fun updateMiniView() {
        snippetArrayList.clear()
        if(myPreferences.loggedInUserDetails != null) {

            Thread {

                val cartSummary = if (Application.isDineInOpen) {
                    Application.appDatabase!!.dineinCartItemDao()!!.getCartSummary()!!
                } else {
                    Application.appDatabase!!.cartDao()!!.getCartSummary()!!
                }
                Log.e("Cart Summary::", Gson().toJson(cartSummary))

                // CART SUMMARY
                var miniSnippet = RestaurantMiniSnippet()
                // Only a cart with a positive total gets a page; its item count is stored as text
                // for the badge.
                if(cartSummary != null && cartSummary.total > 0){
                    miniSnippet.items = cartSummary.items.toString()
                    miniSnippet.total = cartSummary.total
                    snippetArrayList.add(miniSnippet)
                }

                //LAST ORDER
                if(lastOrderList.size>0){
                    snippetArrayList.addAll(lastOrderList)
                }

                if (requireActivity() != null) {
                    requireActivity().runOnUiThread {
                        //Code called on the main thread after operation is finished.
                        if (!Validators.isNullOrEmpty(miniSnippet.items)) {
                            // The bottom badge in MainActivity shows the item count when a cart
                            // page was built, and is hidden otherwise.
                            MainActivity.tvCartItemsCountBadge?.visibility = View.VISIBLE
                            MainActivity.tvCartItemsCountBadge?.text = miniSnippet.items
                        } else {
                            MainActivity.tvCartItemsCountBadge?.visibility = View.GONE
                        }
                        // Dots appear only with two or more pages.
                        if(snippetArrayList.size>0){
                            llMiniSnippet!!.visibility = View.VISIBLE

                            if (snippetArrayList.size > 1) {
                                llIndicatorContainer?.visibility = View.VISIBLE
                            } else {
                                llIndicatorContainer?.visibility = View.GONE
                            }
                        }else{
                            llMiniSnippet!!.visibility = View.GONE
                        }

                        snippetAdapter!!.notifyDataSetChanged()
                    }
                }
            }.start()
        }
        else{
            // Guests never see the strip.
            llMiniSnippet!!.visibility = View.GONE
        }
    }

    /**
     * Sends the stored restaurant id and user id, each as "" when not stored. The answer comes
     * back through lvGetLastOrder.
     */
    private fun fetchLastOrderDetails() {
        val rId = if (myPreferences.currentRestaurantDetail != null) myPreferences.currentRestaurantDetail?.id.toString() else ""
        val uId = if (myPreferences.loggedInUserDetails != null) myPreferences.loggedInUserDetails?.id.toString() else ""

        homeViewModel.executeLastOrderDetail("1", rId,uId)
    }

    /**
     * Installs the menu scroll sync, the postcode and search field handlers, and the keyboard
     * watcher. It needs initView and the adapters and managers built in setupUI.
     */
    private fun setListeners() {
        rvMenu!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Both positions are NO_POSITION while no rows are laid out; the check below
                // keeps feed from being indexed with it.
                val firstCompletelyVisible = menuLayoutManager!!.findFirstCompletelyVisibleItemPosition()
                val firstVisible = menuLayoutManager!!.findFirstVisibleItemPosition()
                if (firstCompletelyVisible != RecyclerView.NO_POSITION) {
                    // A category header row selects its own chip. Example: the first fully visible
                    // row 5 is the header with id 12 at index 2 of categories, so chip 12 is
                    // selected and the chip strip scrolls to index 2.
                    if (feed[firstCompletelyVisible] is Category) {
                        val index = categories.indexOf(feed[firstCompletelyVisible])
                        if (index != -1) {
                            categoryAdapter!!.setCategory(categories[index].category_id)
                            rvMenuCategory!!.smoothScrollToPosition(index)
                        }
                    } else if (feed[firstCompletelyVisible] is Menu) {
                        val menu = feed[firstCompletelyVisible] as Menu
                        // A probe Category built from the menu's category id; Category equality
                        // compares category ids.
                        val probe = Category("", menu.category_id)
                        val index = categories.indexOf(probe)
                        if (index != -1) {
                            categoryAdapter!!.setCategory(categories[index].category_id)
                            rvMenuCategory!!.smoothScrollToPosition(index)
                        }
                    }
                }
                // Past the first two rows the header switches to its compact form; positions 0 and
                // 1, or no position, show the full one.
                if (firstVisible > 1) {
                    hideDefaultUI()
                } else {
                    showDefaultUI()
                }
                // setDineInCategory(0) runs on every scroll event.
                categoryAdapter!!.setDineInCategory(0)

            }
        })
        // Back leaves the screen, and Enter searches a non-empty postcode and hides the keyboard.
        // Returning false leaves the key to the field's own handling.
        etPostcode!!.setOnKeyListener { _, _, event ->

            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                requireActivity().onBackPressed()
            } else if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (!Validators.isNullOrEmpty(etPostcode!!.text.toString())) {
                    postcodeSearch(etPostcode!!.text.toString())
                    CommonFunctions.hideKeyboard(requireActivity(), etPostcode!!)
                } else
                    showToast("Please enter postcode", requireActivity())
            }
            false
        }
        etPostcode!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {


            }

            // The clear icon shows once the field holds any non-blank text.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().trim().isEmpty()) {
                    ivClosePostcode!!.visibility = View.GONE

                } else {
                    ivClosePostcode!!.visibility = View.VISIBLE
                }
            }

        })
        etSearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            // A blank query restores the full feed and the search icon; a non-blank one shows the
            // clear icon.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().trim().isEmpty()) {
                    filtered.clear()
                    filtered.addAll(feed)
                    ivCloseMenu!!.visibility = View.GONE
                    ivSearchMenu!!.visibility = View.VISIBLE
                    menuAdapter!!.notifyDataSetChanged()
                } else {
                    ivCloseMenu!!.visibility = View.VISIBLE
                    ivSearchMenu!!.visibility = View.GONE
                }
                // searchMenu then rebuilds filtered in both cases. With a blank query every name
                // contains it, so every category with items is listed again.
                searchMenu()
            }

        })

        // Detects the soft keyboard from layout changes. keypadHeight is the screen height minus
        // the bottom of the visible frame: with height 2000 and bottom 1200 it is 800, above the
        // 300 that 15% gives, so the keyboard counts as shown and offers hide. With bottom 1950 it
        // is 50, and offers return if there are any.
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView!!.getWindowVisibleDisplayFrame(rect)
            val screenHeight = rootView!!.rootView.height
            val keypadHeight = screenHeight - rect.bottom

            if (keypadHeight > screenHeight * 0.15) {
                // Keyboard is shown
                if (!isKeyboardShowing) {
                    isKeyboardShowing = true
                    llOffers!!.visibility = View.GONE
                }
            } else {
                // Keyboard is hidden
                if (isKeyboardShowing) {
                    isKeyboardShowing = false
                    if (offers.size > 0)
                        llOffers!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Compact header once the list has scrolled: the restaurant name and the share icon replace
     * the logo, greeting, avatar and dine-in entry.
     */
    fun hideDefaultUI() {
        ivRestaurant?.visibility = View.GONE
        tvUserName?.visibility = View.GONE
        tvRestaurant?.visibility = View.VISIBLE
        ivSearchTop?.visibility = View.GONE
        ivShare?.visibility = View.VISIBLE
        cvUserImage?.visibility = View.GONE
        llDineIn?.visibility = View.GONE


    }

    /**
     * Full header at the top of the list. The avatar returns only for a signed-in user, theme3
     * keeps the restaurant name visible, and the dine-in entry shows outside dine-in when
     * restaurant.dine_in is true; restaurant is read with !! on that path.
     */
    fun showDefaultUI() {
        if (myPreferences.loggedInUserDetails != null) {
            cvUserImage?.visibility = View.VISIBLE
        }
        ivRestaurant?.visibility = View.VISIBLE
        if (Application.currentTheme != "theme3") tvRestaurant?.visibility = View.GONE
        tvUserName?.visibility = View.VISIBLE
        ivSearchTop?.visibility = View.GONE
        ivShare?.visibility = View.GONE
        if (!Application.isDineInOpen) {
            if (restaurant!!.dine_in) llDineIn?.visibility = View.VISIBLE else llDineIn?.visibility =
                View.GONE
        } else llDineIn?.visibility = View.GONE

    }

    /**
     * Removes all whitespace before checking, so " ab 1 " becomes "ab1". An empty value asks for a
     * postcode, fewer than 3 characters shows the invalid message, and otherwise the cleaned value
     * is searched.
     */
    override fun ivSearchPostcode() {
        if (!Validators.isNullOrEmpty(etPostcode!!.text.toString().replace("\\s+".toRegex(), "")
                .trim { it <= ' ' })
        ) {
            if (etPostcode!!.text.toString().replace("\\s+".toRegex(), "")
                    .trim { it <= ' ' }.length < 3
            ) showToast(
                "Please valid postcode",
                requireActivity()
            ) else postcodeSearch(
                etPostcode!!.text.toString().replace("\\s+".toRegex(), "").trim { it <= ' ' }
            )
        } else
            showToast("Please enter postcode", requireActivity())
    }

    /**
     * Clearing the text fires the search watcher, which restores the full feed.
     */
    override fun ivCloseSearchMenu() {
        etSearch!!.setText(null)
        ivCloseMenu!!.visibility = View.GONE
        ivSearchMenu!!.visibility = View.VISIBLE
    }

    override fun llDineinClick() {
        try {
            // Navigation happens only when checkCameraPermission returns true. Any exception
            // from it or the navigation is discarded.
            if (checkCameraPermission())
                findNavController().navigate(HomeFragmentDirections.actionHomeToDineinScan())
        } catch (e: Exception) {
        }
    }

    /**
     * runCustomPickup runs on the main thread in uiScope. The try covers only the launch, so an
     * exception inside the coroutine is not caught here. llCustomDeliveryClick below follows the
     * same route to runCustomDelivery.
     */
    override fun llCustomPickupClick() {

        try {
            uiScope.launch(Dispatchers.IO)
            {
                withContext(Dispatchers.Main)
                {
                    runCustomPickup(this@HomeFragment)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    override fun llCustomDeliveryClick() {

        Log.e("Custome delivery ", "Click")
        uiScope.launch(Dispatchers.IO)
        {
            withContext(Dispatchers.Main)
            {
                runCustomDelivery(this@HomeFragment)
            }
        }

    }


    /**
     * Asks whether to drop the cart items that are unavailable for orderType. The names are joined
     * from the list's text form with the brackets removed, so ["Naan", "Dal"] reads Naan, Dal. The
     * other type is "pickup" for "delivery" and "delivery" for anything else.
     */
    fun showOtherRestaurantCartWarning(data: List<CartItem>?, orderType: String) {
        try {

            val alertDialog = AlertDialog.Builder(requireActivity()).create()
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_remove_card, null)

            val tvMessage = dialogView.findViewById<TextView>(R.id.tvMessage)
            val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
            val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
            var oppositeDeliveryType ="delivery"
            if(orderType.equals("delivery",ignoreCase = true))
            {
                oppositeDeliveryType ="pickup"
            }
            tvMessage.text ="\"${data?.map { toNonNullString(it.menu_name) }.toString().replace("[","").replace("]","")} are currently unavailable in the $orderType. Would you like to remove this item and proceed, or remain in the $oppositeDeliveryType section with your current selection?\""
            // Confirm removes the items on IO through removeUnavailableCartItems and closes the
            // dialog at once, without waiting for the removal to finish.
            tvConfirm.setOnClickListener {
                    try {
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            removeUnavailableCartItems(data, orderType,this@HomeFragment)
                        }
                        alertDialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            tvCancel.setOnClickListener {
                 alertDialog.dismiss()
            }
            alertDialog.setView(dialogView)
            // Back presses and outside taps do not close the dialog; only Cancel or Confirm do.
            alertDialog.setCancelable(false)
            alertDialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

   /**
    * Sets the look of the pickup tab. 0: unavailable, with a normal background, dark icon, black
    * text and the tab disabled. 1: selected; sets selectedOrderType to "pickup", loads the pickup
    * menu, and shows the estimate in white. 2: offered but not selected, with the estimate in
    * black. Other states change nothing, and exceptions are printed and ignored.
    */
   fun pickupType(state:Int)
    {
        try {
            when (state) {
                0   -> {
                    if(Application.currentTheme=="theme2")
                    llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_10_dp)
                    else if(Application.currentTheme=="theme3")
                    llCustomPickup!!.setBackgroundResource(R.drawable.tab_bg_unselected)
                    else
                        llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_right_radio_normal)
                    ivCustomPickup!!.setImageResource(R.drawable.icon_pickup)
                    tvCustomPickup!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                    tvCustomSubPickup!!.visibility = View.VISIBLE
                    llCustomPickup!!.isEnabled = false
                }
                1   -> {
                    selectedOrderType = "pickup"
                    fetchCategoryAndMenus("pickup")
                    if(Application.currentTheme=="theme2")
                    llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_right_radio_selected_10_dp)
                    else if(Application.currentTheme=="theme3")
                        llCustomPickup!!.setBackgroundResource(R.drawable.tab_bg_selected)

                    else
                        llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_right_radio_selected)
                    ivCustomPickup!!.setImageResource(R.drawable.icon_pickup_white)
                    tvCustomPickup!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    tvCustomSubPickup!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    tvCustomSubPickup!!.visibility = View.VISIBLE
                    // pickup_estimate_time 20 gives "20 Min".
                    tvCustomSubPickup!!.text = "${restaurant?.pickup_estimate_time} Min"
                }
                2   -> {
                    if (Application.currentTheme == "theme2")
                        llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_10_dp)
                    else if (Application.currentTheme == "theme3")
                        llCustomPickup!!.setBackgroundResource(R.drawable.tab_bg_unselected)
                    else
                        llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_right_radio_normal)

                    ivCustomPickup!!.setImageResource(R.drawable.icon_pickup)
                    tvCustomSubPickup!!.visibility = View.VISIBLE
                    tvCustomSubPickup!!.text = "${restaurant?.pickup_estimate_time} Min"
                    tvCustomPickup!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                    tvCustomSubPickup!!.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.black
                        )
                    )
                }
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Delivery counterpart of pickupType with the same three states, using estimate_time for the
     * sub text. Unlike pickupType, it has no try, so an exception reaches the caller.
     */
    fun deliveryType(state:Int)
    {

        when (state) {
            0    -> {
                if(Application.currentTheme=="theme2")
                llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_10_dp)
                else if(Application.currentTheme=="theme3")
                    llCustomDelivery!!.setBackgroundResource(R.drawable.tab_bg_unselected)

                else
                    llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_left_radio_normal)

                ivCustomDelivery!!.setImageResource(R.drawable.icon_delivery)
                tvCustomDelivery!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                tvCustomSubDelivery!!.visibility = View.VISIBLE
                llCustomDelivery!!.isEnabled = false
                // Build-specific check on the delivery option visibility
                if ("lotus_garden".equals("spice_corner", ignoreCase = true)) {
                    llCustomDelivery!!.visibility = View.GONE
                    llTopCustomDelivery!!.visibility = View.GONE
                }
            }
            1    -> {
                selectedOrderType = "delivery"
                if(Application.currentTheme=="theme2")
                llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_right_radio_selected_10_dp)
                else if(Application.currentTheme=="theme3")
                    llCustomDelivery!!.setBackgroundResource(R.drawable.tab_bg_selected)

                else
                    llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_left_radio_selected)

                ivCustomDelivery!!.setImageResource(R.drawable.icon_delivery_white)
                tvCustomDelivery!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                fetchCategoryAndMenus("delivery")
                tvCustomSubDelivery!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                tvCustomSubDelivery!!.visibility = View.VISIBLE
                tvCustomSubDelivery!!.text = "${restaurant?.estimate_time} Min"
                if ("lotus_garden".equals("spice_corner", ignoreCase = true)) {
                    llCustomDelivery!!.visibility = View.VISIBLE
                    llTopCustomDelivery!!.visibility = View.VISIBLE
                }
            }
            2    -> {
                if (Application.currentTheme == "theme2")
                    llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_10_dp)
                else if (Application.currentTheme == "theme3")
                    llCustomDelivery!!.setBackgroundResource(R.drawable.tab_bg_unselected)

                else
                    llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_left_radio_normal)

                ivCustomDelivery!!.setImageResource(R.drawable.icon_delivery)
                tvCustomDelivery!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                tvCustomSubDelivery!!.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.black
                    )
                )
                tvCustomSubDelivery!!.visibility = View.VISIBLE
                if ("lotus_garden".equals("spice_corner", ignoreCase = true)) {
                    llCustomDelivery!!.visibility = View.VISIBLE
                    llTopCustomDelivery!!.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Clearing the field also hides the clear icon through the text watcher, and the icon is
     * hidden here as well.
     */
    override fun ivCloseSearchPostcode() {
       etPostcode!!.setText(null)
        ivClosePostcode!!.visibility =View.GONE
    }

    /**
     * Rebuilds filtered from the trimmed, lowercased query: the Recommended group first when any
     * featured name matches, then each category that has matches, with only its matching items.
     * Example: "chick" over Starters (Chicken Tikka, Soup) and Mains (Chicken Curry) gives
     * Starters, Chicken Tikka, Mains, Chicken Curry.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun searchMenu() {
        filtered.clear()
        val actvRecomended: ArrayList<Menu> =
            ArrayList()
        if (suggested.size > 0) {
            for (item in suggested) {
                if (item.menu_name!!.lowercase(Locale.getDefault())
                        .contains(etSearch!!.text.toString().trim().lowercase())
                ) {
                    actvRecomended.add(item)
                }
            }
            if (actvRecomended.size > 0) {
                filtered.add(Category("Recommended", 0))
                filtered.addAll(actvRecomended)
            }
        }
        try {
            if (menucategoryArrayList.size > 0) {
                val matchedItems: ArrayList<Menu> =
                    ArrayList()
                // matchedItems is cleared only when a category has matches, so it stays non-empty
                // once any category matches. The no-data panel therefore ends visible exactly when
                // no category matched; Recommended matches do not count.
                for (categorty in menucategoryArrayList) {
                    val categoryMatches: ArrayList<Menu> =
                        ArrayList()
                    for (item in categorty.menuNew!!) {
                        if (item.menu_name!!.lowercase(Locale.getDefault())
                                .contains(etSearch!!.text.toString().trim().lowercase())
                        ) {
                            categoryMatches.add(item)
                        }
                    }
                    if (categoryMatches.size > 0) {
                        filtered.add(categorty)
                        filtered.addAll(categoryMatches)
                        matchedItems.clear()
                        matchedItems.addAll(categoryMatches)
                        llNoData!!.visibility = View.GONE
                        llMainData?.visibility = View.VISIBLE
                        rlMainData?.visibility = View.VISIBLE
                        startScroll()
                    }
                    if (matchedItems.size == 0) {
                        llNoData!!.visibility = View.VISIBLE
                        llMainData?.visibility = View.GONE
                        rlMainData?.visibility = View.GONE
                        stopScroll()
                    }
                }
            }
            if (isAdded) {
                menuAdapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scrolls the menu so that the tapped category's header reaches the top, after collapsing the
     * app bar with animation.
     */
    private fun scrollToCategory(cat: Any?) {
        val layoutManager = menuLayoutManager
        // indexOf finds the header through Category equality; a category not in feed scrolls to
        // row 0.
        val selectedIndex = feed.indexOf(cat)
        if (selectedIndex != -1) {
            menuSmoothScroller!!.targetPosition = selectedIndex
        } else {
            menuSmoothScroller!!.targetPosition = 0
        }
        filterAppbar!!.setExpanded(false, true)
        layoutManager!!.startSmoothScroll(menuSmoothScroller)
    }

    /**
     * Observers for restaurant detail, menu, offers, last order, postcode and time slots. Detail
     * success leads to the time slot request, time slots lead to the menu request, and menu
     * success requests offers.
     */
    override fun setupObserver() {
        homeViewModel.lvGetRestaurantDetail.observe(this@HomeFragment) { response ->
            when (response.status) {
                Status.LOADING -> {
                    llLoading!!.visibility = View.VISIBLE
                }

                // Success saves the restaurant, swaps it in and binds it to theme2's layout. The
                // loader stays up until the menu answer arrives and hides it.
                Status.SUCCESS -> {
                    Log.e("Restaurant Responce:::", Gson().toJson(response.data))
                    myPreferences.saveCurrentRestaurant(response.data!!)
                    restaurant = response.data
                    theme2?.model = restaurant
                    fetchTimeSlots()
                }

                Status.ERROR -> {
                    llLoading!!.visibility = View.GONE
                }
            }
        }

        homeViewModel.lvGetRestaurantMenu.observe(this@HomeFragment, EventObserver { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    llLoading!!.visibility = View.GONE
                    // With no restaurant the answer is dropped apart from hiding the loader.
                    // Otherwise the restaurant's categories are replaced in place, the app bar can
                    // collapse again, and allergens, the flat item list, offers, view state and
                    // rows are rebuilt in that order.
                    if (restaurant != null) {
                        restaurant!!.restaurant_menus.clear()
                        restaurant!!.restaurant_menus.addAll(response.data!!)
                        startScroll()
                        try {
                            initlizeAlergies()
                            setUpLessAllergies()
                            // Here a null image_type gives false, while the adapter's starting
                            // flag treats null as showing images.
                            menuAdapter!!.isShowMenuImage =
                                restaurant!!.image_type.equals("yes", ignoreCase = true)
                            restaurant_menu.clear()
                            // item.menu!! throws on a category without items, and the catch then
                            // skips the rest of this rebuild.
                            for (item in restaurant!!.restaurant_menus) {
                                for (menu in item.menu!!) {
                                    restaurant_menu.add(menu)
                                }
                            }
                            theme2?.tvEmptyData?.visibility =
                                if (restaurant_menu.isEmpty()) View.VISIBLE else View.GONE
                            // Banners are built later, in setUpOffers, once this request answers;
                            // they look item names up in restaurant_menu, which is filled just
                            // above.
                            fetchOffers(
                                restaurant!!.id
                            )
                            updateViews()
                            setUpAdapters()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Log.e("Menu Responce::", Gson().toJson(response.data))
                }

                // A failed menu shows the no-data panel and keeps the app bar from collapsing.
                Status.ERROR -> {
                    llLoading!!.visibility = View.GONE
                    theme2?.tvEmptyData?.visibility = View.VISIBLE

                    Log.e("Menu Error:::", response.message.toString())

                    llNoData!!.visibility = View.VISIBLE
                    stopScroll()
                    llMainData?.visibility = View.GONE
                    rlMainData?.visibility = View.GONE
                }

                else -> {
                }
            }
        })

        // A loaded offer set is kept in allOffers and turned into banners; errors and loading
        // leave the banners as they are.
        homeViewModel.lvGetAllOffer.observe(this@HomeFragment) { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    allOffers = response.data!!
                    setUpOffers()
                }

                Status.ERROR -> {
                }

                Status.LOADING -> {
                }
            }
        }

        homeViewModel.lvGetLastOrder.observe(this@HomeFragment, EventObserver { response ->

            when (response.status) {
                Status.SUCCESS -> {
                    try {
                        if (response.data != null) {
                            try {
                                // A stored last-order id that matches the newest order means that
                                // order went through, so the cart table and the saved order
                                // restaurant are cleared. Reading element 0 throws on an empty
                                // list or another type, and the inner catch keeps that from
                                // skipping the review check below.
                                if (toNonNullString(myPreferences.lastOrderId) != "" && response.data!![0].id.toString() == myPreferences.lastOrderId) {
                                    Thread { //clean your cart on background thread
                                        myPreferences.deleteOrderRestaurant()
                                        Application.appDatabase!!.cartDao()!!
                                            .nukeTable()
                                    }.start()
                                    myPreferences.clearLastOrderID()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // The newest order becomes the strip's order page when its status is
                            // set, is not "failed" (any case) and it has no reviews. Example:
                            // "delivered" with reviews null qualifies; "failed" does not, and
                            // lastOrderList then keeps whatever it already held.
                            if (response.data!![0].status != null && !response.data!![0].status.equals(
                                    "failed",
                                    true
                                ) && response.data!![0].reviews == null
                            ) {
                                lastOrderList.clear()
                                lastOrderList.add(response.data!![0])
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Success and error both rebuild the strip, so the cart page still shows when
                    // the order request fails.
                    updateMiniView()
                }
                Status.ERROR -> {
                    updateMiniView()
                }

                Status.LOADING -> {
                }
            }
        })

        homeViewModel.lvGetPostcode.observe(this) { response ->
            when (response.status) {
                Status.LOADING -> {

                }

                Status.SUCCESS -> {
                    if (etPostcode != null) {
                        CommonFunctions.hideKeyboard(requireActivity(), etPostcode!!)
                    }

                    val data = response.data!!

                    // A result with a non-empty post_code becomes the current postcode and is
                    // saved; an empty one shows the invalid dialog and clears the field. Either
                    // way the address bar is redrawn.
                    if (toNonNullString(data.post_code) != "") {
                        currentPostcode = data
                        myPreferences.saveCurrentPostcode(data)
                    } else {
                        showInvalidPostcodeDialog()
                        etPostcode!!.setText(null)
                    }

                    displayAddress()
                }

                Status.ERROR -> {
                    // An error shows the same dialog, but only while the fragment is attached.
                    if (isAdded) {
                        showInvalidPostcodeDialog()
                    }
                }
            }
        }

        homeViewModel.lvGetTimeSlots.observe(this@HomeFragment, EventObserver { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    try {
                        // The slots are stored before the check so that
                        // validateRestaurantOpeningAndClosing can read them; the check runs only
                        // while attached.
                        timeSlotsModel = response.data!!
                        if (isAdded) {
                            validateRestaurantOpeningAndClosing()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                else -> {
                }
            }
        })
    }

    /**
     * Decides which order tabs the screen offers and selects one. The menu is first requested with
     * an empty order type, and again for the chosen type when deliveryType(1) or pickupType(1)
     * runs.
     */
    private fun validateRestaurantOpeningAndClosing() {
        //load Menu
        fetchCategoryAndMenus("")
        // Branches in order: closed; delivery offered with slots today; everything else. Example:
        // delivery "yes" with no delivery slots today and pickup "yes" with slots leads to the
        // third branch, which selects pickup. restaurant and its status are read with !!.
        when {
            // closed, no online orders, or neither delivery nor pickup offered
            !restaurant?.status!! || "no".equals(
                restaurant?.online_order,
                true
            ) || ("no".equals(restaurant?.restaurant_delivery, true) && "no".equals(
                restaurant?.restaurant_pickup,
                true
            )) -> {
                showRestaurantIsClosed(
                    "Unfortunately, ${restaurant?.restaurant_name} is currently closed",
                    true
                )

                deliveryType(0)
                pickupType(0)
            }

            "yes".equals(restaurant?.restaurant_delivery, true) && isSlotsAvailable(
                timeSlotsModel!!.delivery!!
            ) -> {
                // Pickup becomes the available but unselected tab unless restaurant_pickup is "no"
                // or there are no pickup slots; a null restaurant_pickup counts as offered here.
                if (!"no".equals(
                        restaurant?.restaurant_pickup,
                        true
                    ) && isSlotsAvailable(timeSlotsModel!!.pickup!!)
                ) {
                    pickupType(2)
                } else {
                    pickupType(0)
                    llCustomPickup!!.isEnabled = false
                }
                deliveryType(1)
                // performClick runs the delivery tab's own click handler after the tab has been
                // styled.
                llTopCustomDelivery!!.performClick()
            }

            else -> {
                // Delivery is disabled here. Pickup is selected only when restaurant_pickup is
                // "yes" and it has slots today; otherwise both tabs end disabled.
                deliveryType(0)
                if ("yes".equals(
                        restaurant?.restaurant_pickup,
                        true
                    ) && isSlotsAvailable(timeSlotsModel!!.pickup!!)
                ) {
                    pickupType(1)
                    llTopCustomPickup!!.performClick()
                } else {
                    pickupType(0)
                }
            }
        }
    }

    /**
     * A slot group counts as available when today is not null or empty by
     * Validators.isNullOrEmpty; other days are not looked at.
     */
    private fun isSlotsAvailable(timeSlots: TimeSlots): Boolean {
        return !Validators.isNullOrEmpty(timeSlots.today)
    }

    /**
     * A dialog with a transparent window background that only its confirm button can close.
     */
    private fun showInvalidPostcodeDialog() {
        val dialog = AlertDialog.Builder(requireActivity()).create()
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_postcode_confirmation, null)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvInfo = view.findViewById<TextView>(R.id.tvInfo)
        val tvConfirm = view.findViewById<View>(R.id.tvConfirm)
        tvTitle.text = "Invalid Postcode"
        tvInfo.text = "Please enter valid postcode"
        tvConfirm.setOnClickListener { dialog.dismiss() }
        dialog.setView(view)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Draws the address area; with no restaurant nothing changes. When delivery is "yes" and a
     * postcode is saved, a null currentPostcode opens the entry with the back arrow disabled, and
     * otherwise the address, data, strip and offers show. Without delivery or a saved postcode,
     * the address bar hides and the sub text shows.
     */
    private fun displayAddress() {
        if (restaurant != null)
            if (restaurant?.restaurant_delivery.equals("yes", true) && myPreferences.currentPostcode != null) {
                if (currentPostcode == null) {

                    llFilter!!.visibility = View.GONE
                    llLocation!!.visibility = View.GONE
                    if (tvSubText != null) tvSubText!!.visibility = View.GONE
                    llPostcode!!.visibility = View.VISIBLE
                    etPostcode!!.requestFocus()
                    ivBackArrow!!.isEnabled = false
                } else {
                    ivBackArrow!!.isEnabled = true
                    llLocation!!.visibility = View.VISIBLE
                    if (tvSubText != null)
                        tvSubText!!.visibility = View.GONE
                    llPostcode!!.visibility = View.GONE
                    llFilter!!.visibility = View.VISIBLE
                    animationPostcode!!.visibility = View.GONE
                    llLoading!!.visibility = View.GONE
                    llData!!.visibility = View.VISIBLE
                    updateMiniView()
                    if (offers.size > 0) {
                        llOffers!!.visibility = View.VISIBLE
                    } else {
                        llOffers!!.visibility = View.GONE
                    }
                    // The address is street and town, each followed by a comma when present, then
                    // post_code. Example: street "S", town "T" and post_code "P" give "S,T,P";
                    // with no street, town or post_code the text is "null" and the bar hides.
                    val address = StringBuilder()
                    if (!Validators.isNullOrEmpty(currentPostcode!!.street))
                        address.append(currentPostcode!!.street)
                            .append(",")
                    if (!Validators.isNullOrEmpty(currentPostcode!!.post_town))
                        address.append(currentPostcode!!.post_town)
                            .append(",")
                    val strAddress = address.toString() + currentPostcode!!.post_code
                    if (strAddress.isNotEmpty() && !strAddress.equals("null", ignoreCase = false)) {
                        tvLocation!!.text = strAddress
                        // Selecting the TextView lets a marquee ellipsize scroll long text.
                        tvLocation!!.isSelected = true
                    } else {
                        llLocation!!.visibility = View.GONE
                        if (tvSubText != null) {
                            tvSubText!!.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                llLocation!!.visibility = View.GONE
                if (tvSubText != null)
                    tvSubText!!.visibility = View.VISIBLE
            }
    }


    private fun fetchOffers(restaurantId: Int) {
        homeViewModel.executeGetAllOffer(restaurantId.toString())
    }

    /**
     * Expanded chip list; "Less" (icon -1) is added when there are more than 7 items.
     */
    private fun setUpAllAllergies() {
        allergies.clear()
        allergies.addAll(mainAllergyItems)
        // The "Less" toggle is appended above 7 items, where the collapsed view adds "More".
        if (allergies.size > 7) {
            allergies.add(AllergyItem("Less", -1))
        }
    }

    /**
     * Collapsed chip list. Above 7 items it keeps the first six and adds "More", so 9 items show
     * as 6 plus More; 7 or fewer items all show. In the first case the list object is replaced,
     * not refilled.
     */
    private fun setUpLessAllergies() {
        allergies.clear()
        if (mainAllergyItems.size > 7) {
            allergies = ArrayList(mainAllergyItems.subList(0, 6))
            allergies.add(AllergyItem("More", -1))
        } else {
            allergies.addAll(mainAllergyItems)
        }
    }

    /**
     * Builds the chips in a fixed order by checking whether restaurant.allergies contains each
     * label, so the server's order does not matter. "Sulphites" in the data is shown as
     * "Sulphite".
     */
    private fun initlizeAlergies() {
        allergies.clear()
        mainAllergyItems.clear()
        if (restaurant != null && restaurant?.allergies != null) {
            if (restaurant!!.allergies!!.contains("Halal")) {
                mainAllergyItems.add(AllergyItem("Halal", R.drawable.allergy_halal))
            }
            if (restaurant!!.allergies!!.contains("Vegan")) {
                mainAllergyItems.add(AllergyItem("Vegan", R.drawable.allergy_vegan))
            }
            if (restaurant!!.allergies!!.contains("Vegetarian")) {
                mainAllergyItems.add(AllergyItem("Vegetarian", R.drawable.allergy_vegetarian))
            }
            if (restaurant!!.allergies!!.contains("Nuts")) {
                mainAllergyItems.add(AllergyItem("Nuts", R.drawable.allergy_nuts))
            }
            if (restaurant!!.allergies!!.contains("Gluten")) {
                mainAllergyItems.add(AllergyItem("Gluten", R.drawable.allergy_gluten))
            }
            if (restaurant!!.allergies!!.contains("Dairy")) {
                mainAllergyItems.add(AllergyItem("Dairy", R.drawable.allergy_milk))
            }
            if (restaurant!!.allergies!!.contains("Crustaceans")) {
                mainAllergyItems.add(AllergyItem("Crustaceans", R.drawable.allergy_crab))
            }
            if (restaurant!!.allergies!!.contains("Molluscs")) {
                mainAllergyItems.add(AllergyItem("Molluscs", R.drawable.allergy_shell))
            }
            if (restaurant!!.allergies!!.contains("Fish")) {
                mainAllergyItems.add(AllergyItem("Fish", R.drawable.allergy_fish))
            }
            if (restaurant!!.allergies!!.contains("Sulphur dioxide")) {
                mainAllergyItems.add(AllergyItem("Sulphur dioxide", R.drawable.allergy_so2))
            }
            if (restaurant!!.allergies!!.contains("Eggs")) {
                mainAllergyItems.add(AllergyItem("Eggs", R.drawable.allergy_eggs))
            }
            if (restaurant!!.allergies!!.contains("Sulphites")) {
                mainAllergyItems.add(AllergyItem("Sulphite", R.drawable.allergy_sulphite))
            }
        }
    }

    /**
     * Shows the dine-in entry for a dine-in restaurant outside a table session, and the
     * reservation icon when restaurant_booktable is "yes"; with no restaurant both hide.
     * ivReservation is read with !!, so initView must have run.
     */
    private fun updateViews() {
        ivReservation!!.visibility = View.VISIBLE
        if (restaurant != null) {
            if (restaurant!!.dine_in && !Application.isDineInOpen) {
                if (llDineIn != null) llDineIn!!.visibility = View.VISIBLE
            } else {
                if (llDineIn != null) llDineIn!!.visibility = View.GONE
            }
            if (restaurant!!.restaurant_booktable.equals(
                    "yes",
                    true
                )
            ) ivReservation!!.visibility = View.VISIBLE else ivReservation!!.visibility = View.GONE
        } else {
            if (llDineIn != null) llDineIn!!.visibility = View.GONE
            ivReservation!!.visibility = View.GONE
        }
    }


    /**
     * Rebuilds feed, categories, suggested and menucategoryArrayList, then copies feed into
     * filtered. Example with chips and one featured item in Mains: Allergy, AllergyCaution,
     * Recommended, the featured item, Starters and its items, Mains and its items.
     */
    private fun setUpAdapters() {
        feed.clear()
        categories.clear()
        suggested.clear()
        menucategoryArrayList.clear()
        // The Allergy row is added even with no chips; the caution row follows only when there are
        // chips.
        val allergyObject = Allergy(allergies)
        feed.add(allergyObject)
        if (allergies.size > 0) {
            feed.add(AllergyCaution("Please contact the restaurant directly if you require further information about allergens", R.drawable.ic_outline_info_24))
        }
        // In the normal branch the featured items are the same objects held in restaurant_menus,
        // so setting category_id to 0 changes them inside their own category too.
        if (Application.isDineInOpen) {
            dinein_restaurant_menu.forEach {
                if (it.featured.equals("yes", true)) {
                    it.category_id = 0
                    suggested.add(it)
                }
            }
        } else {
            restaurant_menu.forEach {
                if (it.featured.equals("yes", true)) {
                    it.category_id = 0
                    suggested.add(it)
                }
            }
        }
        if (suggested.size > 0) {
            feed.add(Category("Recommended", 0))
            feed.addAll(suggested)
            categories.add(Category().apply {
                category_name = "Recommended"
                category_id = 0
            })
        }

        try {
            // Each category's chip and header share one Category object whose id comes from
            // restaurant_menus[i].id. Its items follow it in feed, and menuNew keeps them for
            // search.
            if (restaurant!!.restaurant_menus.isNotEmpty()) {
                for (i in 0 until restaurant!!.restaurant_menus.size) {
                    val category = Category()
                    category.category_name = restaurant!!.restaurant_menus[i].category_name
                    category.category_id = restaurant!!.restaurant_menus[i].id
                    categories.add(category)
                    feed.add(category)
                    restaurant!!.restaurant_menus[i].menu?.let {
                        feed.addAll(it)
                    }
                    category.menuNew = restaurant!!.restaurant_menus[i].menu
                    menucategoryArrayList.add(category)
                }
                categoryAdapter!!.notifyDataSetChanged()
                menuAdapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // filtered gets a full copy of feed, which replaces any search results on screen.
        try {
            filtered.clear()
            filtered.addAll(feed)
            menuAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the list of offer summaries for the home screen and shows or hides the offers panel.
     */
    fun setUpOffers() {
        try {
            offers.clear()
            // dayOfTheWeek is today's weekday name, compared ignoring case with each day offer's
            // day. today is the date with its time dropped by formatting and parsing, so an offer
            // whose offer_to is today is still shown.
            val dayFormat = SimpleDateFormat("EEEE")
            val format = SimpleDateFormat("yyyy-MM-dd")
            val dayOfTheWeek: String = dayFormat.format(Date())
            var today: Date? = null
            try {
                val formattedDate = format.format(Date())
                today = format.parse(formattedDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // The loyalty banner appears when reward_option is "yes". The referral banner needs a
            // referral with referral_option "yes" and puts invite_amount into its text.
            if (restaurant!!.reward_option.equals("yes", true)) {
                offers.add(
                    OfferSimplify(
                        "Earn loyalty points",
                        "Earn loyalty points on your order"
                    )
                )
            }
            if (myPreferences.referral != null) {
                if (myPreferences.referral?.referral_option.equals("yes", true)) {
                    offers.add(
                        OfferSimplify(
                            "Recommend a friend", String.format(
                                "Receive %s reward points when you recommend a friend and they place an order with us",
                                myPreferences.referral?.invite_amount
                            )
                        )
                    )
                }
            }
            // With reward_option "no", only those first banners are kept, and llOffers visibility
            // is left as it was.
            if (restaurant!!.reward_option.equals("no", true)) {
                offersAdapter!!.notifyDataSetChanged()
                return
            }
            // allOffers is read with !!, so a call before the offers answer throws, and the catch
            // leaves the list as built so far.
            if (allOffers!!.day_offers != null) {
                for (dayOffer: DayOffer in allOffers!!.day_offers!!) {
                    // A day offer is shown only when its day is today and its status is false.
                    if (!dayOfTheWeek.equals(dayOffer.day, true) || dayOffer.status) {
                        continue
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Earn ")
                    // day_offer_type "1" gives a percent title such as "Earn 10% OFF on your next
                    // purchase"; any other type gives "Earn Flat " followed by the currency symbol
                    // and the amount.
                    if (dayOffer.day_offer_type.equals("1", true)) {
                        titleBuilder.append(dayOffer.offer_amount)
                        titleBuilder.append("%")
                    } else {
                        titleBuilder.append("Flat ")
                            .append(Application.currencySymbol)
                        titleBuilder.append(dayOffer.offer_amount)
                    }
                    titleBuilder.append(" OFF on your next purchase")
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(Application.currencySymbol)
                        .append(Application.format(dayOffer.purchase_price))
                    // Each order-type flag that is true appends its phrase, in delivery, pickup,
                    // dine-in order; the same pattern repeats for every offer kind below.
                    if (dayOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (dayOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (dayOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            if (allOffers!!.day_product_offers != null) {
                for (dayProductOffer: DayProductOffer in allOffers!!.day_product_offers!!) {
                    // Day product offers use the same day and status test. The free and required
                    // items are named through findMenuItemById, and an id that is not found is
                    // appended as null.
                    if (!dayOfTheWeek.equals(dayProductOffer.day_product, true) || dayProductOffer.status) {
                        continue
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Get ").append(dayProductOffer.offer_qty)
                        .append(" FREE ")
                        .append(findMenuItemById(dayProductOffer.offer_id)?.menu_name)
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(dayProductOffer.product_qty)
                        .append(" ")
                        .append(
                            findMenuItemById(dayProductOffer.menu_id)
                                ?.menu_name
                        )
                    if (dayProductOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (dayProductOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (dayProductOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            // Day price offers use the same test. The free item's name is read with !!, so an id
            // that is not found throws, and the catch ends the whole build.
            if (allOffers!!.day_price_offers != null) {
                for (dayPriceOffer: DayPriceOffer in allOffers!!.day_price_offers!!) {
                    if (!dayOfTheWeek.equals(dayPriceOffer.day, true) || dayPriceOffer.status) {
                        continue
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Get ").append(dayPriceOffer.offer_qty)
                        .append(" FREE ")
                        .append(findMenuItemById(dayPriceOffer.offer_id)!!.menu_name)
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(Application.currencySymbol)
                        .append(Application.format(dayPriceOffer.purchase_price))
                    if (dayPriceOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (dayPriceOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (dayPriceOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            // Dated offers are skipped outside offer_from to offer_to. If either date fails to
            // parse, the window check is skipped and the offer is built anyway.
            if (allOffers!!.offers != null) {
                for (offer: Offer in allOffers!!.offers!!) {
                    var offerFrom: Date? = null
                    var offerTo: Date? = null
                    try {
                        offerFrom = format.parse(offer.offer_from)
                        offerTo = format.parse(offer.offer_to)
                        if (today!!.after(offerTo)) {
                            continue
                        }
                        if (today.before(offerFrom)) {
                            continue
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    // One offer can add two banners: a first-user one when first_user is "y" and
                    // the signed-in user's first_user is "yes", and a normal one when normal is
                    // "y". DecimalFormat("#.##") prints 10.0 as 10 and 12.5 as 12.5.
                    val isFirstUser: Boolean = offer.first_user.equals("y", true)
                    if ((isFirstUser && myPreferences.loggedInUserDetails != null && myPreferences.loggedInUserDetails?.first_user != null) && myPreferences.loggedInUserDetails?.first_user.equals(
                            "yes",
                            true
                        )
                    ) {
                        titleBuilder.append("Get ")
                            .append(DecimalFormat("#.##").format(offer.free_percentage))
                            .append("%").append(" OFF ").append(" on your next purchase")
                        subTitleBuilder.append("Offer applicable on minimum purchase of ")
                            .append(Application.currencySymbol)
                            .append(Application.format(offer.free_price))
                        if (offer.delivery_type) subTitleBuilder.append(
                            " and delivery orders"
                        )
                        if (offer.pickup_type) subTitleBuilder.append(
                            " and pickup orders"
                        )
                        if (offer.dinein_type) subTitleBuilder.append(
                            " and dine-in orders"
                        )
                        subTitleBuilder.append(" and for first user only")
                        subTitleBuilder.append(" and Valid till ")
                            .append(
                                CommonFunctions.formatDate(offer.offer_to, "dd-MM-yyyy")
                            )
                        val title: String = titleBuilder.toString()
                        val subTitle: String = subTitleBuilder.toString()
                        val offerSimplify = OfferSimplify(title, subTitle)
                        offers.add(offerSimplify)
                    }
                    // The builders are emptied so the normal banner does not carry the first-user
                    // text.
                    if (offer.normal.equals("y", true)) {
                        titleBuilder.setLength(0)
                        subTitleBuilder.setLength(0)
                        titleBuilder.append("Get ")
                            .append(DecimalFormat("#.##").format(offer.normal_percentage))
                            .append("%").append(" OFF ").append(" on your next purchase")
                        subTitleBuilder.append("Offer applicable on minimum purchase of ")
                            .append(Application.currencySymbol)
                            .append(Application.format(offer.normal_price))
                        if (offer.delivery_type) subTitleBuilder.append(
                            " and delivery orders"
                        )
                        if (offer.pickup_type) subTitleBuilder.append(
                            " and pickup orders"
                        )
                        if (offer.dinein_type) subTitleBuilder.append(
                            " and dine-in orders"
                        )
                        subTitleBuilder.append(" and Valid till ")
                            .append(
                                CommonFunctions.formatDate(offer.offer_to, "dd-MM-yyyy")
                            )
                        val title: String = titleBuilder.toString()
                        val subTitle: String = subTitleBuilder.toString()
                        val offerSimplify = OfferSimplify(title, subTitle)
                        offers.add(offerSimplify)
                    }
                }
            }
            // Product and price offers use the same date window, and are shown only when status is
            // true.
            if (allOffers!!.product_offers != null) {
                for (productOffer: ProductOffer in allOffers!!.product_offers!!) {
                    var offerFrom: Date? = null
                    var offerTo: Date? = null
                    try {
                        offerFrom = format.parse(productOffer.offer_from)
                        offerTo = format.parse(productOffer.offer_to)
                        if (today!!.after(offerTo)) {
                            continue
                        }
                        if (today.before(offerFrom)) {
                            continue
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    if (!productOffer.status) {
                        continue
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Get ").append(productOffer.offer_qty).append(" FREE ")
                        .append(findMenuItemById(productOffer.offer_id)?.menu_name)
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(productOffer.product_qty)
                        .append(" ")
                        .append(
                            findMenuItemById(productOffer.menu_id)?.menu_name
                        )
                    if (productOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (productOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (productOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            if (allOffers!!.price_offers != null) {
                for (priceOffer: PriceOffer in allOffers!!.price_offers!!) {
                    var offerFrom: Date? = null
                    var offerTo: Date? = null
                    try {
                        offerFrom = format.parse(priceOffer.offer_from)
                        offerTo = format.parse(priceOffer.offer_to)
                        if (today!!.after(offerTo)) {
                            continue
                        }
                        if (today.before(offerFrom)) {
                            continue
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    if (!priceOffer.status) {
                        continue
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Get ").append(priceOffer.offer_qty).append(" FREE ")
                        .append(findMenuItemById(priceOffer.offer_id)?.menu_name)
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(Application.currencySymbol)
                        .append(Application.format(priceOffer.purchase_price))
                    if (priceOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (priceOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (priceOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            // The panel shows only when at least one banner was built.
            if (offers.size > 0) {
                llOffers!!.visibility = View.VISIBLE
                offersAdapter!!.notifyDataSetChanged()
            } else {
                llOffers!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Finds an item by id in the dine-in or normal list, depending on the session. It builds a
     * Menu holding only the id and uses indexOf, so it depends on Menu equality matching on id. An
     * id of -1, an empty list or no match gives null.
     */
    fun findMenuItemById(id: Int): Menu? {
        try {
            var menuItem: Menu? = null
            if (Application.isDineInOpen) {
                if (id != -1) {
                    val menu = Menu().apply {
                        this.id = id
                    }
                    Log.e("menu_size find menu", "" + dinein_restaurant_menu.size)
                    if (dinein_restaurant_menu.size > 0) {
                        val index = dinein_restaurant_menu.indexOf(menu)
                        if (index != -1) {
                            try {
                                menuItem = dinein_restaurant_menu[index]
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            } else {
                if (id != -1) {
                    val menu = Menu().apply {
                        this.id = id
                    }
                    Log.e("menu_size find menu", "" + restaurant_menu.size)
                    if (restaurant_menu.size > 0) {
                        val index = restaurant_menu.indexOf(menu)
                        if (index != -1) {
                            try {
                                menuItem = restaurant_menu[index]
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            return menuItem
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Sends the restaurant id with the current postcode when there is one with a non-empty
     * post_code, and with an empty postcode otherwise; the answer reaches lvGetRestaurantDetail.
     */
    private fun fetchRestaurantDetails() {
        if (currentPostcode != null) {
            homeViewModel.executeRestaurantDetail(
                toNonNullString(Application.RESTAURANT_ID),
                if (!Validators.isNullOrEmpty(currentPostcode!!.post_code)) currentPostcode!!.post_code else ""
            )
        } else {
            homeViewModel.executeRestaurantDetail(
                toNonNullString(Application.RESTAURANT_ID),
                ""
            )
        }
    }

    /**
     * orderType is "", "delivery" or "pickup" in this file; the other two arguments are fixed.
     */
    private fun fetchCategoryAndMenus(orderType: String) {
        homeViewModel.executeRestaurantMenu(
            "1",
            toNonNullString(Application.RESTAURANT_ID), "1", orderType
        )
    }

    /**
     * Signed-in users go to profile editing, and others go to login.
     */
    override fun profileClick() {
        if (myPreferences.loggedInUserDetails != null) {
            findNavController().navigate(HomeFragmentDirections.actionHomeToProfileEdit())
        } else {
            findNavController().navigate(HomeFragmentDirections.actionHomeToLogin())
        }
    }

    /**
     * Switches to postcode entry: hides the filters, address, strip and data, and shows the entry
     * with its animation.
     */
    override fun locationChange() {
        llFilter!!.visibility = View.GONE
        llLocation!!.visibility = View.GONE
        tvSubText?.visibility = View.GONE
        llPostcode!!.visibility = View.VISIBLE
        animationPostcode!!.visibility = View.VISIBLE
        llMiniSnippet!!.visibility = View.GONE
        llData!!.visibility = View.GONE
        CommonFunctions.hideKeyboard(
            requireActivity(),
            etSearch!!
        )
    }

    /**
     * Leaves postcode entry and restores the data view. The strip comes back only if it has pages,
     * with dots for two or more.
     */
    override fun ivBackArrowClick() {
        llFilter!!.visibility = View.VISIBLE
        llLocation!!.visibility = View.VISIBLE
        llPostcode!!.visibility = View.GONE
        llData!!.visibility = View.VISIBLE
        tvSubText?.visibility = View.GONE
        animationPostcode!!.visibility = View.GONE
        if (snippetArrayList.size > 0) {
            llMiniSnippet!!.visibility = View.VISIBLE
            if (snippetArrayList.size > 1) {
                llIndicatorContainer?.visibility = View.VISIBLE
            } else {
                llIndicatorContainer?.visibility = View.GONE
            }
        }
        if (activity != null)
            CommonFunctions.hideKeyboard(
                requireActivity(),
                etPostcode!!
            )
    }

    /**
     * Location starts only when permission is already granted; otherwise the request is made, and
     * the user must tap again after granting.
     */
    override fun ivCurrentLocationClick() {
        if (checkLocationServicePermission())
            startLocationService()
    }

    open fun startLocationService() {
        val myLocation = MyLocation()
        if (isAdded) {
            // progressDialog is shown only while attached, and onLocationFound receives the
            // result.
            progressDialog.show()
        }
        myLocation.getLocation(requireContext(), object : MyLocation.LocationResult() {
            override fun gotLocation(
                location: Location?
            ) {
                /* Ignore the result if the fragment that requested it is no longer attached. */
                if (!isAdded) return
                // The result is posted to the view lifecycle scope on the main thread, so UI work
                // in onLocationFound runs on the main thread and is cancelled if the view
                // is destroyed first.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) { onLocationFound(location) }
            }
        })
    }

    /**
     * zipcode is read with !!, so null throws; postcodeSearch below takes a non-null value.
     */
    internal fun searchPostcode(zipcode: String?) {
        homeViewModel.executePostcodeSearch(zipcode!!)
    }

    private fun postcodeSearch(zipcode: String) {
        homeViewModel.executePostcodeSearch(zipcode)
    }


    /**
     * Signed-in users go to the cart unless, outside dine-in, the restaurant has delivery "no",
     * pickup "no" and restaurant_status "close" all at once; then the closed message shows without
     * going back. Guests go to login.
     */
    override fun checkoutClick() {
        if (myPreferences.loggedInUserDetails != null) {
            if (!Application.isDineInOpen && restaurant!!.restaurant_delivery.equals(
                    "no", true
                ) && restaurant!!.restaurant_pickup.equals("no", true)
                && restaurant!!.restaurant_status.equals("close", true)
            ) {
                showRestaurantIsClosed(
                    "Unfortunately, ${restaurant!!.restaurant_name} " +
                            "is currently closed", shouldGoBack = false
                )
            } else {
                openCheckout()
            }
        } else {
            findNavController().navigate(HomeFragmentDirections.actionHomeToLogin())
        }
    }

    /**
     * Shares a plain-text message with the app name and store links through the system chooser.
     */
    override fun shareApp() {
        message =
            "Checkout " + getString(R.string.app_name) + " App." + "Android - https://play.google.com/store/apps/details?id=com.example.app\n" +
                    "iOS - https://apps.apple.com/in/app/id0000000000"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        startActivity(Intent.createChooser(shareIntent, "Share using"))
    }

    /**
     * Reads the signed-in state from Application.myPreferences rather than from this fragment's
     * field, and passes the restaurant's id as text. Exceptions, such as a missing restaurant, are
     * printed and the tap does nothing.
     */
    override fun ivReservationClick() {
        try {
            if (Application.myPreferences!!.loggedInUserDetails == null) {
                findNavController().navigate(HomeFragmentDirections.actionHomeToLogin())
            } else {
                findNavController().navigate(
                    HomeFragmentDirections.actionHomeToReservation(
                        restaurant!!.id.toString()
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This request code is used only for the fine-location request, and onRequestPermissionsResult
     * handles only Constants.PERMISSION_CODE_CAMERA, so a grant made here does not start the
     * location service by itself.
     */
    private val REQUEST_LOCATION = 0

    /**
     * Returns true only when fine location is already granted. Otherwise it requests the
     * permission and returns false, going first through a dialog whose ALLOW button asks again
     * when the system suggests a rationale. The answer arrives later.
     */
    fun checkLocationServicePermission(): Boolean {
        return if (ActivityCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                android.app.AlertDialog.Builder(activity)
                    .setTitle("Location permission required")
                    .setMessage("To access your current postcode we require your location permission, Please allow to continue.")
                    .setPositiveButton(
                        "ALLOW"
                    ) { _, _ ->
                        requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            REQUEST_LOCATION
                        )
                    }
                    .setNegativeButton("DENY") { dialog, _ -> dialog.dismiss() }
                    .create().show()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_LOCATION
                )
            }
            false
        } else true
    }

    /**
     * Pins the header by setting the no-scroll flag on the collapsing layout and removing the app
     * bar's behavior. Used when the menu is empty or failed, and when a search has no matches.
     */
    open fun stopScroll() {
        val collapsingLayoutParams = collapsingLayout!!.layoutParams as AppBarLayout.LayoutParams
        collapsingLayoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
        collapsingLayout!!.layoutParams = collapsingLayoutParams

        val layoutParams = filterAppbar!!.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = null
        filterAppbar!!.layoutParams = layoutParams
    }

    /**
     * Undoes stopScroll once there are rows to show.
     */
    open fun startScroll() {
        val collapsingLayoutParams = collapsingLayout!!.layoutParams as AppBarLayout.LayoutParams
        // SCROLL_FLAG_SCROLL (1) is combined with SCROLL_FLAG_EXIT_UNTIL_COLLAPSED (2). A
        // behavior must be set again because stopScroll removed it.
        collapsingLayoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        collapsingLayout!!.layoutParams = collapsingLayoutParams

        val layoutParams = filterAppbar!!.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = AppBarLayout.Behavior()
        filterAppbar!!.layoutParams = layoutParams
    }


    /**
     * This checks and requests the CAMERA permission, under the request code
     * that onRequestPermissionsResult turns into navigation to the dine-in scan screen.
     */
    open fun checkCameraPermission(): Boolean {
        // Same flow as the location check, but for CAMERA under PERMISSION_CODE_CAMERA; returns
        // true only if the permission is already granted.
        return if (ActivityCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.CAMERA
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(), Manifest.permission.CAMERA
                )
            ) {
                android.app.AlertDialog.Builder(activity)
                    .setTitle("Camera permission required")
                    .setMessage("To scan qr code we require your camera permission, Please allow to continue.")
                    .setPositiveButton(
                        "ALLOW"
                    ) { _, _ ->
                        requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            Constants.PERMISSION_CODE_CAMERA
                        )
                    }
                    .setNegativeButton("DENY") { dialog, _ -> dialog.dismiss() }
                    .create().show()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    Constants.PERMISSION_CODE_CAMERA
                )
            }
            false
        } else true
    }

    /**
     * Handles only the camera request. A grant is checked again and opens the dine-in scan. A
     * denial with no rationale to show offers the app settings screen, and other denials show a
     * toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        try {
            if (requestCode == Constants.PERMISSION_CODE_CAMERA) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        findNavController().navigate(HomeFragmentDirections.actionHomeToDineinScan())
                    } else showToast("Permission denied.", requireActivity())
                } else {
                    // shouldShowRequestPermissionRationale is false after a denial with "don't ask
                    // again" or when policy forbids the permission, which is when only the
                    // settings screen can grant it.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        )
                    ) {
                        android.app.AlertDialog.Builder(activity)
                            .setTitle("Camera permission required")
                            .setMessage("To scan we require camera permission, Please allow to continue.")
                            .setPositiveButton("ALLOW") { _, _ ->
                                val myAppSettings = Intent()
                                myAppSettings.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                myAppSettings.data =
                                    Uri.fromParts("package", requireActivity().packageName, null)
                                startActivity(myAppSettings)
                            }
                            .setNegativeButton("DENY") { dialog, _ -> dialog.dismiss() }
                            .create().show()
                    } else showToast("Permission denied.", requireActivity())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Storage Error:::::", "" + e)
        }
    }

    /**
     * Unregisters the receiver before super.onPause, then records the first visible menu row for
     * onResume; a GridLayoutManager passes the LinearLayoutManager cast.
     */
    override fun onPause() {
        // Not isAdded: a fragment replaced by navigation is no longer added when it pauses.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(broadcastReceiver!!)
        }
        super.onPause()
        lastScrollPosition = (rvMenu?.layoutManager as LinearLayoutManager)
            .findFirstVisibleItemPosition()
    }

    /** The themed views that initView copied from the layout's binding (llLoading and the rest). */
    private val binding: HomeFragment? get() = this

    /** Nothing to prepare before the table check: setupUI has already built the screen. */
    private fun initController() {}

    /** The normal path: setupUI has already asked for the restaurant, so nothing more loads here. */
    private fun getData() {}

    private fun checkInternetConnection(): Boolean = CommonFunctions.isConnected(activity)

    /** The normal delivery/pickup home, with no table session open. */
    private fun setAlternateHome() {
        // Clears the dine-in flag and re-decides the dine-in entry and the reservation icon.
        // updateViews reads ivReservation with !!, so initView must have run.
        Application.isDineInOpen = false
        updateViews()
    }
}
