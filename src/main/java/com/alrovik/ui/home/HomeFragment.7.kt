package com.alrovik.ui.home

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.alrovik.common.CommonFunctions
import com.alrovik.data.adapter.RestaurantMenuAdapter
import com.alrovik.data.local.data_source.Status
import com.alrovik.data.local.my_preferences.MyPreferences
import com.alrovik.data.model.AllOffers
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.Category
import com.alrovik.data.model.Menu
import com.alrovik.data.model.OrderHistory
import com.alrovik.data.model.Postcode
import com.alrovik.data.model.TimeSlotResponce
import com.alrovik.ui.base.Application
import com.alrovik.utils.EventObserver
import com.alrovik.utils.toNonNullString
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import org.json.JSONException

@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment<ViewDataBinding, HomeViewModel>(),
    HomeNavigator {

    @Inject
    lateinit var myPreferences: MyPreferences

    private var currentPostcode: Postcode? = null

    var restaurant: BusinessRestaurant? = null
    private val restaurant_menu: ArrayList<Menu> = ArrayList()
    private val suggested: ArrayList<Menu> = ArrayList()
    private val feed: ArrayList<Any> = ArrayList()
    private val menucategoryArrayList: ArrayList<Category> =
        ArrayList()
    private val filtered: ArrayList<Any> = ArrayList()
    private var allOffers: AllOffers? = null
    private var timeSlotsModel: TimeSlotResponce? = null
    var menuAdapter: RestaurantMenuAdapter? = null
    private var menuLayoutManager: LinearLayoutManager? = null
    private var menuSmoothScroller: RecyclerView.SmoothScroller? = null
    private var etSearch: EditText? = null
    var etPostcode: EditText? = null
    private var llLoading: LinearLayout? = null
    private var llNoData: LinearLayout? = null
    var llCustomPickup: LinearLayout? = null
    private var llTopCustomDelivery: LinearLayout? = null
    private var llTopCustomPickup: LinearLayout? = null
    private var llMainData: LinearLayout? = null
    private var rlMainData: FrameLayout? = null
    private var filterAppbar: AppBarLayout? = null
    private val lastOrderList: ArrayList<OrderHistory> =
        java.util.ArrayList<OrderHistory>()

    @SuppressLint("NotifyDataSetChanged")
    private fun searchMenu() {
        filtered.clear()
        val actvRecomended: ArrayList<Menu> =
            ArrayList()
        // Matching is a case-insensitive substring check of the trimmed search text. An empty
        // query matches every item, so the full menu comes back.
        if (suggested.size > 0) {
            for (item in suggested) {
                if (item.menu_name!!.lowercase(Locale.getDefault())
                        .contains(etSearch!!.text.toString().trim().lowercase())
                ) {
                    actvRecomended.add(item)
                }
            }
            if (actvRecomended.size > 0) {
                // A synthetic "Recommended" header is put before the matching suggested items, so
                // the adapter lays them out like a category section.
                filtered.add(Category("Recommended", 0))
                filtered.addAll(actvRecomended)
            }
        }
        try {
            if (menucategoryArrayList.size > 0) {
                val menucategoryArrayList2: ArrayList<Menu> =
                    ArrayList()
                for (categorty in menucategoryArrayList) {
                    val actv: ArrayList<Menu> =
                        ArrayList()
                    for (item in categorty.menuNew!!) {
                        if (item.menu_name!!.lowercase(Locale.getDefault())
                                .contains(etSearch!!.text.toString().trim().lowercase())
                        ) {
                            actv.add(item)
                        }
                    }
                    if (actv.size > 0) {
                        filtered.add(categorty)
                        filtered.addAll(actv)
                        menucategoryArrayList2.clear()
                        menucategoryArrayList2.addAll(actv)
                        llNoData!!.visibility = View.GONE
                        llMainData?.visibility = View.VISIBLE
                        rlMainData?.visibility = View.VISIBLE
                        startScroll()
                    }
                    // Once a category with matches is found, this list stays non-empty, so later
                    // categories with no match leave the data views visible. The empty state is
                    // shown only when no category seen so far has matched.
                    if (menucategoryArrayList2.size == 0) {
                        llNoData!!.visibility = View.VISIBLE
                        llMainData?.visibility = View.GONE
                        rlMainData?.visibility = View.GONE
                        stopScroll()
                    }
                }
            }
            // The adapter is notified only while the fragment is attached. Any exception in the
            // search, such as a null menuNew list, is swallowed, and the adapter keeps its
            // previous rendering.
            if (isAdded) {
                menuAdapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scrollToCategory(cat: Any) {
        val layoutManager = menuLayoutManager
        // Categories that are not found in feed make the list scroll to the top (position 0)
        // instead of failing.
        val selectedIndex = feed.indexOf(cat)
        if (selectedIndex != -1) {
            menuSmoothScroller!!.targetPosition = selectedIndex
        } else {
            menuSmoothScroller!!.targetPosition = 0
        }
        // The app bar is collapsed first so the smooth scroll lands the category header just under
        // the toolbar.
        filterAppbar!!.setExpanded(false, true)
        layoutManager!!.startSmoothScroll(menuSmoothScroller)
    }

    override fun setupObserver() {
        homeViewModel.lvGetRestaurantDetail.observe(this@HomeFragment) { response ->
            when (response.status) {
                Status.LOADING -> {
                    llLoading!!.visibility = View.VISIBLE
                }

                Status.SUCCESS -> {
                    Log.e("Restaurant Responce:::", Gson().toJson(response.data))
                    myPreferences.saveCurrentRestaurant(response.data!!)
                    restaurant = response.data
                    theme2?.model = restaurant
                    // Time slots are fetched only after the restaurant is stored. Their observer
                    // reads `restaurant` to decide the order modes and to start the menu load, so
                    // the loading indicator stays up through that chain.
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
                    // A menu response that arrives before the restaurant detail is dropped, except
                    // for logging, since the menus are stored on the restaurant object.
                    if (restaurant != null) {
                        restaurant!!.restaurant_menus.clear()
                        restaurant!!.restaurant_menus.addAll(response.data!!)
                        startScroll()
                        try {
                            initlizeAlergies()
                            setUpLessAllergies()
                            menuAdapter!!.isShowMenuImage =
                                restaurant!!.image_type.equals("yes", ignoreCase = true)
                            restaurant_menu.clear()
                            // This flattens every category's items into one list, so the
                            // empty-data label reflects the whole menu and not just its category
                            // count. For example, categories with 3 and 0 items give 3 entries,
                            // and the label stays hidden.
                            for (item in restaurant!!.restaurant_menus) {
                                for (menu in item.menu!!) {
                                    restaurant_menu.add(menu)
                                }
                            }
                            theme2?.tvEmptyData?.visibility =
                                if (restaurant_menu.isEmpty()) View.VISIBLE else View.GONE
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
                                // restaurant are cleared. Casting element 0 throws on an empty
                                // list or another type, and the inner catch keeps that from
                                // skipping the review check below.
                                if (toNonNullString(myPreferences.lastOrderId) != "" && (response.data!![0] as OrderHistory).id.toString() == myPreferences.lastOrderId) {
                                    // The cart table is wiped on a plain background thread because
                                    // Room rejects database work on the main thread. The stored id
                                    // is cleared right away without waiting for the wipe to
                                    // finish.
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
                            // The newest order is kept for the mini view only if it has a status
                            // other than "failed" and has no review yet. Otherwise, the list keeps
                            // whatever it held before.
                            if ((response.data!![0] as OrderHistory).status != null && !(response.data!![0] as OrderHistory).status.equals(
                                    "failed",
                                    true
                                ) && (response.data!![0] as OrderHistory).reviews == null
                            ) {
                                lastOrderList.clear()
                                lastOrderList.add(response.data!![0] as OrderHistory)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The mini view is refreshed on both success and error, so it never waits on
                    // this call. On error it shows the list as it already was.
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

                    // A response with a blank post_code counts as invalid. The previous postcode
                    // is kept, the field is cleared, and the address is redisplayed in both cases.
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
                        timeSlotsModel = response.data!!
                        if (isAdded) {
                            // The opening check runs only while the fragment is attached, since it
                            // touches views and performs clicks.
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

    private fun validateRestaurantOpeningAndClosing() {
        //load Menu
        fetchCategoryAndMenus("")
        // The branches are checked in order and only the first match runs. The closed case wins
        // even when slots exist, and delivery is preferred over pickup when both have slots.
        when {
            // closed, no online orders, or neither delivery nor pickup offered
            !restaurant?.status!! || "no".equals(
                restaurant?.online_order,
                true
            ) || ("no".equals(restaurant?.restaurant_delivery, true) && "no".equals(
                restaurant?.restaurant_pickup,
                true
            )) -> {
                // When the restaurant name is null, the message prints the literal text "null".
                showRestaurantIsClosed(
                    "Unfortunately, ${restaurant?.restaurant_name ?: null} is currently closed",
                    true
                )

                deliveryType(0)
                pickupType(0)
            }

            "yes".equals(restaurant?.restaurant_delivery, true) && isSlotsAvailable(
                timeSlotsModel!!.delivery!!
            ) -> {
                // Pickup is offered alongside delivery only if it is not "no" and has slots.
                // Otherwise, the pickup tab is disabled.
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
                // The delivery tab is clicked so its existing click handler does the selection,
                // rather than setting state here.
                llTopCustomDelivery!!.performClick()
            }

            else -> {
                deliveryType(0)
                if ("yes".equals(
                        restaurant?.restaurant_pickup,
                        true
                    ) && isSlotsAvailable(timeSlotsModel!!.pickup!!)
                ) {
                    // Here delivery is unavailable, so pickup becomes the main mode and its tab is
                    // clicked to select it.
                    pickupType(1)
                    llTopCustomPickup!!.performClick()
                } else {
                    pickupType(0)
                }
            }
        }
    }
}
