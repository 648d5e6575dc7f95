package com.alrovik.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.databinding.ViewDataBinding
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.alrovik.R
import com.alrovik.common.CommonFunctions
import com.alrovik.common.Constants
import com.alrovik.data.adapter.OffersAdapter
import com.alrovik.data.adapter.RestaurantMenuAdapter
import com.alrovik.data.adapter.RestaurantMenuCategoryAdapter
import com.alrovik.data.adapter.SnippetAdapter
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.Category
import com.alrovik.data.model.Header
import com.alrovik.data.model.Menu
import com.alrovik.data.model.OfferSimplify
import com.alrovik.data.model.Postcode
import com.alrovik.interfaces.RecyclerViewItemClickListener
import com.alrovik.ui.base.Application
import com.alrovik.ui.transport.TransportActivity
import dagger.hilt.android.AndroidEntryPoint
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

@AndroidEntryPoint
open class HomeFragment : Hilt_HomeFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {
    private val categories = ArrayList<Category>()
    var offerLayoutManager: LinearLayoutManager? = null
    private val offers = ArrayList<OfferSimplify>()
    private var broadcastReceiver: BroadcastReceiver? = null
    private var ivUserImage: CircleImageView? = null
    private var tvUserName: TextView? = null
    private var cvUserImage: CardView? = null
    private var currentPostcode: Postcode? = null
    private var calendar: Calendar? = null
    private var dateFormat: SimpleDateFormat? = null
    private var date: String? = null
    private val snippetArrayList: ArrayList<Any?> = ArrayList<Any?>()
    private val filtered: ArrayList<Any?> = ArrayList<Any?>()
    private var selectedOrderType: String? = null
    private var categoryAdapter: RestaurantMenuCategoryAdapter? = null
    private var categoryLayoutManager: LinearLayoutManager? = null
    private var categorySmoothScroller: RecyclerView.SmoothScroller? = null
    var menuAdapter: RestaurantMenuAdapter? = null
    private var menuLayoutManager: LinearLayoutManager? = null
    private var menuSmoothScroller: RecyclerView.SmoothScroller? = null
    private var offersAdapter: OffersAdapter? = null
    private var offersIndicator: ScrollingPagerIndicator? = null
    private var recyclerIndicator: ScrollingPagerIndicator? = null
    var restaurant: BusinessRestaurant? = null
    private var rvMenu: RecyclerView? = null
    private var rvMenuCategory: RecyclerView? = null
    private var rvOffers: RecyclerView? = null
    private var rvSnippetItems: RecyclerView? = null
    private var snippetAdapter: SnippetAdapter? = null

    private fun fetchTimeSlots() {
        // Both values are force-unwrapped; a missing restaurant id or date throws here.
        homeViewModel.executeTimeSlots(Application.RESTAURANT_ID!!, CommonFunctions.today!!)
    }

    private fun getFragmentResult() {
        // Listeners are tied to viewLifecycleOwner, so they are removed when this view is
        // destroyed and re-registered each time setupUI runs.
        requireActivity().supportFragmentManager
            .setFragmentResultListener("res_close", viewLifecycleOwner) { requestKey, result ->
                val shouldGoBack = result.getBoolean("shouldGoBack")
                // A "res_close" result with shouldGoBack true pops this screen as if Back were
                // pressed; a missing key reads as false.
                if (shouldGoBack) {
                    requireActivity().onBackPressed()
                }
            }

        requireActivity().supportFragmentManager
            .setFragmentResultListener("menu_item_add", viewLifecycleOwner) { requestKey, result ->
                addItemCartDialogListener()
            }
    }

    public override fun getViewModel(): HomeViewModel {
        // The navigator is attached each time the view model is requested, so callbacks reach this
        // fragment.
        homeViewModel.setNavigator(this)
        return homeViewModel
    }

    public override fun getLayoutId(): Int {
        // "theme1" and "theme2" have their own layouts; any other value, null included, falls back
        // to the foodgo layout.
        return if (Application.currentTheme == "theme1") R.layout.fragment_home else if (Application.currentTheme == "theme2") R.layout.fragment_home_gogrubz else R.layout.fragment_home_foodgo
    }

    override fun setupUI() {
        // initView must run first: it fills the view fields that are dereferenced with !! below.
        val root = viewDataBinding!!.getRoot() as View
        initView(root)
        // Navigates straight to the cart before the date, preferences and lists below are set up;
        // selectedOrderType is still null at this point.
        if (args.isFromRecorder) {
            findNavController().navigate(
                HomeFragmentDirections.actionHomeToCart(
                    selectedOrderType
                )
            )
        }
        getFragmentResult()

        calendar = Calendar.getInstance()
        // The pattern has no explicit Locale, so the digits follow the device's default locale.
        dateFormat = SimpleDateFormat("MM/dd/yyyy")
        date = dateFormat!!.format(calendar!!.time)
        Log.e("device current date:", date)

        if (myPreferences!!.currentPostcode != null) {
            currentPostcode = myPreferences!!.currentPostcode
        }

        if (myPreferences!!.currentRestaurantDetail != null) {
            restaurant = myPreferences!!.currentRestaurantDetail!!
            theme2?.setModel(restaurant)
        }
        if (myPreferences!!.loggedInUserDetails != null) {
            // The user views may be absent from some theme layouts, hence the null checks before
            // each use.
            if (tvUserName != null) tvUserName!!.setText(
                String.format(
                    "Hi, %s",
                    myPreferences!!.loggedInUserDetails!!.first_name
                )
            )
            if (cvUserImage != null) cvUserImage!!.setVisibility(View.VISIBLE)
            if (ivUserImage != null) Glide.with(requireActivity())
                .load(myPreferences!!.loggedInUserDetails!!.image_url)
                .placeholder(R.drawable.img_user_default)
                .error(R.drawable.img_user_default)
                .into(ivUserImage!!)
        } else {
            if (tvUserName != null) tvUserName!!.setText("Hi, User")
            if (cvUserImage != null) cvUserImage!!.setVisibility(View.GONE)
        }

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

        menuAdapter = RestaurantMenuAdapter(
            requireActivity(),
            filtered,
            if (restaurant != null) restaurant!!.image_type == null || restaurant!!.image_type.equals(
                "yes",
                ignoreCase = true
            ) else true, //show_image
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    // Assumes a restaurant is stored in preferences; if none was, the !! here
                    // throws on the first menu tap.
                    if (restaurant!!.online_order.equals("no", ignoreCase = true)) {
                        showRestaurantIsClosed(
                            "Unfortunately, " + restaurant!!.restaurant_name + " is currently not accepting online orders",
                            false
                        )
                    } else {
                        // A Header tap with addonId 1 opens the menu search screen; other header
                        // taps do nothing.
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
                            // Item taps are ignored while dine-in is open, and a null item is also
                            // ignored.
                            if (!Application.isDineInOpen) {
                                if (data == null) return
                                menuItemClick(position, data)
                            }
                        }
                    }
                }
            }, object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    // Decrement taps are acted on only for Menu entries; other data types are
                    // ignored.
                    if (data is Menu) {
                        decrementItemFromCart(data, position)
                    }
                }
            })

        if (Application.currentTheme == "theme3") {
            // The "theme3" layout shows menu items two per row; every other theme uses a single
            // vertical list.
            menuLayoutManager = GridLayoutManager(getActivity(), 2)
            (menuLayoutManager as GridLayoutManager).setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val type = if (menuAdapter != null) menuAdapter!!.getItemViewType(position) else null
                    // Only the three menu item layouts take one of the two grid columns; headers,
                    // any other view type, or a missing adapter span both columns.
                    return if (type == null || (type != R.layout.restaurant_menu_item_foodgo && type != R.layout.restaurant_menu_item_gogrubz && type != R.layout.restaurant_menu_item)
                    ) 2 else 1
                }
            })
        } else menuLayoutManager = LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false)

        rvMenu!!.layoutManager = menuLayoutManager
        rvMenu!!.adapter = menuAdapter

        // Both scrollers snap the target item to the start edge, so the chosen category or menu
        // section lines up at the left or top.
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
            // Forces every snippet's width to the RecyclerView's width, so each item fills the
            // list and PagerSnapHelper pages one snippet at a time.
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                lp.width = width
                return true
            }
        }
        // Replaces the plain horizontal manager set just above; only this full-width manager stays
        // attached.
        rvSnippetItems!!.layoutManager = layoutManager

        //attach snap helper to snippet recyclerView to scroll like ViewPager
        PagerSnapHelper().attachToRecyclerView(rvSnippetItems!!)
        snippetAdapter = SnippetAdapter(
            snippetArrayList,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    manageLastOrderClick(data)
                }
            })
        rvSnippetItems!!.setAdapter(snippetAdapter)
        recyclerIndicator!!.attachToRecyclerView(rvSnippetItems!!)
        // Posted so the refresh and relayout run after the view has been measured, when the width
        // used by checkLayoutParams is known.
        rvSnippetItems!!.post(Runnable {
            if (snippetAdapter != null) snippetAdapter!!.notifyDataSetChanged()
            rvSnippetItems!!.requestLayout()
        })

        setListeners()
        fetchRestaurantDetails()

        // Only an intent carrying the extra "refresh" set to true updates the checkout layout; any
        // other broadcast is ignored.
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
                override fun onItemClick(position: Int, data: Any?) {
                    // The cast fails if the adapter ever passes anything but an OfferSimplify.
                    // Only an offer titled "recommend a friend", compared case-insensitively,
                    // opens rewards.
                    if ((data as OfferSimplify).title.equals(
                            "recommend a friend",
                            ignoreCase = true
                        )
                    ) findNavController().navigate(HomeFragmentDirections.actionHomeToRewards())
                }
            })
        offerLayoutManager = LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false)

        rvOffers!!.layoutManager = offerLayoutManager
        rvOffers!!.adapter = offersAdapter
        offersIndicator!!.attachToRecyclerView(rvOffers!!)
        // Snaps the offers list to the nearest item after a fling or auto-scroll.
        LinearSnapHelper().attachToRecyclerView(rvOffers!!)

        //offers sliding logic
        Timer().schedule(object : TimerTask() {
            // Runs on the Timer's background thread, not the main thread; any exception from the
            // layout manager or adapter is caught and only printed, so the timer keeps firing.
            override fun run() {
                try {
                    // Advances one item per tick while the last fully visible offer is not the
                    // final one, otherwise wraps back to 0. With 4 offers and item 1 last fully
                    // visible, the next target is 2; once item 3 is fully visible it jumps to 0.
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

        displayAddress()
    }
}
