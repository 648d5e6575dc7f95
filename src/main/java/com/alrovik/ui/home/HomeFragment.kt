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

@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {

    private val args: HomeFragmentArgs by navArgs()

    @Inject
    override lateinit var myPreferences: MyPreferences

    private lateinit var rootView: LinearLayout
    private lateinit var tvLocation: AppCompatTextView
    var menuLayoutManager: LinearLayoutManager? = null
    var categoryLayoutManager: LinearLayoutManager? = null
    var offerLayoutManager: LinearLayoutManager? = null
    var menuSmoothScroller: RecyclerView.SmoothScroller? = null
    var categorySmoothScroller: RecyclerView.SmoothScroller? = null
    private lateinit var rvMenu: RecyclerView
    internal lateinit var menuAdapter: RestaurantMenuAdapter
    private lateinit var llData: CoordinatorLayout
    private lateinit var rlMainData: FrameLayout
    private lateinit var llNoData: LinearLayout
    private lateinit var tvRestaurant: TextView
    private lateinit var tvTitle: TextView
    private lateinit var address: TextView
    private lateinit var ratting: TextView
    private lateinit var resTime: TextView
    private lateinit var ivShare: ImageView
    private lateinit var tvRestaurants: TextView
    private lateinit var tvOpenTime: TextView
    private lateinit var llFilter: LinearLayout
    private lateinit var ivSearch: ImageView
    private lateinit var ivSearchMenu: ImageView
    private lateinit var ivCloseMenu: ImageView
    private lateinit var etSearch: EditText
    private lateinit var tvSubText: TextView
    private lateinit var ivRestaurant: ImageView
    internal lateinit var llCheckout: RelativeLayout
    private lateinit var llLoading: LinearLayout

    private lateinit var rvOffers: RecyclerView
    private lateinit var ivSearchTop: ImageView
    private lateinit var customToolbar: RelativeLayout
    private lateinit var animation_view: LottieAnimationView
    private lateinit var dinein_animation_view: LottieAnimationView
    private val restaurant_menu = ArrayList<Menu>()
    private val dinein_restaurant_menu = ArrayList<Menu>()
    private val categories = ArrayList<Category>()
    private val suggested = ArrayList<Menu>()
    private val feed = ArrayList<Any>()
    /**
     * The order type starts as "delivery". This is the same string that checkout receives for
     * delivery orders.
     */
    private var selectedOrderType = "delivery"
    private lateinit var ivBackArrow: ImageView
    private lateinit var ivClosePostcode: ImageView
    private lateinit var llMainData: LinearLayout
    private lateinit var tvMessage: TextView
    private lateinit var message: String

    internal lateinit var etPostcode: EditText
    private lateinit var offersIndicator: ScrollingPagerIndicator
    private lateinit var llIndicatorContainer: LinearLayout
    private lateinit var ivUserImage: CircleImageView
    private lateinit var cvUserImage: CardView
    private lateinit var tvUserName: TextView
    private lateinit var llLocation: LinearLayout
    private lateinit var llPostcode: LinearLayout
    private lateinit var animationPostcode: LottieAnimationView
    private lateinit var layoutHeader: FrameLayout
    private lateinit var rvMenuCategory: RecyclerView
    private lateinit var categoryAdapter: RestaurantMenuCategoryAdapter
    private lateinit var ivCurrentLocation: ImageView
    private val menucategoryArrayList = ArrayList<Category>()
    private lateinit var tvChangeLocation: TextView
    private lateinit var collapsingLayout: CollapsingToolbarLayout
    private val offers = ArrayList<OfferSimplify>()
    private lateinit var offersAdapter: OffersAdapter
    private lateinit var allOffers: AllOffers

    private lateinit var llOffers: LinearLayout
    private lateinit var ivBackArrowTop: ImageView
    private val filtered = ArrayList<Any>()
    private var allergies = ArrayList<AllergyItem>()
    private val mainAllergyItems = ArrayList<AllergyItem>()
    internal lateinit var tvTotal: TextView
    internal lateinit var tvCartCount: TextView
    private lateinit var tvCheckout: TextView
    val REQUEST_LOCATION = 1

    private lateinit var llDineIn: LinearLayout
    private lateinit var snippetAdapter: SnippetAdapter
    private lateinit var rvSnippetItems: RecyclerView
    private lateinit var recyclerIndicator: ScrollingPagerIndicator
    private lateinit var ivCustomPickup: ImageView
    private lateinit var tvCustomPickup: TextView
    internal lateinit var llCustomDelivery: LinearLayout
    internal lateinit var llCustomPickup: LinearLayout
    private lateinit var ivCustomDelivery: ImageView
    private lateinit var tvCustomDelivery: TextView
    private lateinit var tvCustomSubDelivery: TextView
    private lateinit var tvCustomSubPickup: TextView
    private lateinit var llTopCustomPickup: LinearLayout
    private lateinit var llTopCustomDelivery: LinearLayout
    var isKeyboardShowing = false
    private lateinit var filterAppbar: AppBarLayout
    private lateinit var ivReservation: LinearLayout
    private lateinit var broadcastReceiver: BroadcastReceiver
    private val homeViewModel: HomeViewModel by viewModels()


    private lateinit var table_id: String
    private lateinit var table_number: String
    private lateinit var qr_code: String
    private val snippetArrayList = ArrayList<Any>()
    private val lastOrderList = ArrayList<OrderHistory>()
    private lateinit var llMiniSnippet: RelativeLayout
    private lateinit var ivBasket: ImageView

    private lateinit var currentPostcode: Postcode
    private lateinit var calendar: Calendar
    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var date: String
    private lateinit var timeSlotsModel: TimeSlotResponce


    /**
     * uiScope runs on the main thread and is tied to this job, so cancelling the job cancels every
     * coroutine started in uiScope. Work started through lifecycleScope is not affected by it.
     */
    private val job: CompletableJob = Job()
    private val uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    private var lastScrollPosition: Int = 0

    internal lateinit var restaurant: BusinessRestaurant

    // Binding of the layout variant in use; only one of these matches at a time
    private val theme1: FragmentHomeBinding
        get() = viewDataBinding as FragmentHomeBinding

    private val theme2: FragmentHomeGogrubzBinding?
        get() = viewDataBinding as? FragmentHomeGogrubzBinding

    private val theme3: FragmentHomeFoodgoBinding?
        get() = viewDataBinding as? FragmentHomeFoodgoBinding

    override fun getBindingVariable(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun getViewModel(): HomeViewModel {
        return homeViewModel
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // This replaces the injected MyPreferences with a fresh instance built from the fragment's
        // context. Every read and write below goes through this instance.
        myPreferences = MyPreferences(requireContext())


        initController()
        // A missing bundle and a bundle without "table_id" both take the normal getData() path.
        // Only a table_id argument switches to the table flow.
        if (arguments == null) {
            getData()
        } else {
            if (arguments?.getString("table_id") == null) {
                getData()
            } else {
                // When table_id is present, qr_code and table_number must be present too. The !!
                // throws NullPointerException if either is absent.
                table_id = requireArguments().getString("table_id")!!
                qr_code = requireArguments().getString("qr_code")!!
                table_number = requireArguments().getString("table_number")!!
                // The flag is saved in preferences before the check below, so the table flow
                // always reaches sendScannerApi in this same call.
                myPreferences.putBoolean("scanner", true)
            }
        }

        // The flag is read back from preferences rather than from the arguments, so a value left
        // true by an earlier screen also triggers the scanner call.
        if (myPreferences.getBoolean("scanner", false)) {
            sendScannerApi(table_id)
        }

    }

    /**
     * The outcome is recorded in the persisted "scanner" flag. A route that keeps the table
     * context leaves it true, and the rejected, offline and "suspect" routes set it to false.
     */
    private fun sendScannerApi(table_id: String) {

        if (checkInternetConnection()) {
            lifecycleScope.launch {

                // This location is only used for the log line below and is never sent with the
                // scanner request.
                val loc = Location("")
                val venues = LoginUserCurrentLocation()
                loc.latitude = venues.lat
                loc.longitude = venues.lon
                CommonUtils.showLogE(
                    "scanner table check", restaurant.sub_domain, " ",
                    table_id, " ",
                    loc.latitude,
                    loc.longitude
                )

                // The request is keyed by the restaurant's sub_domain plus the table id. Each
                // Resource state only toggles the loading view, except Success, which decides the
                // navigation.
                when (val resource =
                    homeViewModel.qRcodeScannerApi(restaurant.sub_domain, table_id)) {

                    is Resource.Loading -> {
                        binding?.llLoading?.visible()

                    }
                    is Resource.DataError -> {
                        // On an error the loader is hidden, but the flag and the screen are left
                        // unchanged.
                        binding?.llLoading?.gone()
                    }

                    is Resource.Success -> {
                        // A true payload means the server accepted this table for this restaurant.
                        // False sends the user to the alternate home and clears the flag.
                        if (resource.data) {
                            binding?.llLoading?.gone()

                            // The scan time is stored in 24-hour "yyyy-MM-dd HH:mm:ss" form.
                            // SimpleDateFormat without a locale uses the device's default locale
                            // and time zone.
                            myPreferences.putString(
                                "last_updated",
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().time)
                            )
                            // "suspect" is treated as a special table id: the request succeeded,
                            // but the table context is dropped by clearing the flag and no
                            // navigation happens.
                            if (table_id != "suspect") {
                                myPreferences.putBoolean("scanner", true)
                                // Without arguments, only a basket previously tagged "scanner"
                                // goes straight to checkout. Any other check_basket value,
                                // including the default "", shows the alternate home.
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
                                    // Only the presence of "order_type" is checked, not its value.
                                    // Any non-null value leads to dine_in, and absence leads to
                                    // delivery.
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
                            binding?.llLoading?.gone()

                            // The home screen is switched before the flag is cleared. Both happen
                            // on the main thread inside lifecycleScope.
                            setAlternateHome()
                            myPreferences.putBoolean("scanner", false)
                        }

                    }
                }
            }
        } else {
            // With no connection the request is never sent, and the user gets the same result as a
            // rejected table: alternate home and scanner cleared.
            binding?.llLoading?.gone()

            setAlternateHome()

            myPreferences.putBoolean("scanner", false)

        }
    }

    /**
     * This plain checkout carries only the restaurant and the order type. Every table, schedule
     * and group field is null or 0, and dialog and bar are false.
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
        // navigate returns Unit, so this function always returns Unit. The nullable return type is
        // never used for null here.
        return findNavController().navigate(directions)
    }

    /**
     * The table variant of checkout. "boolean" is forwarded as the dialog argument, and the table
     * id is passed through unchanged.
     */
    private fun checkoutNavigation(
        orderType: String,
        boolean: Boolean,
        tableId: String,
        tableNumber: String
    ): Unit? {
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
            dialog = boolean,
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
        // The restaurant field must already be initialised at this point. Otherwise the lateinit
        // read in the directions call throws UninitializedPropertyAccessException before
        // navigation.
        return findNavController().navigate(directions)
    }

}
