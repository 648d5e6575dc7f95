package com.alrovik.ui.home

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.alrovik.common.CommonFunctions
import com.alrovik.common.Constants
import com.alrovik.data.adapter.SnippetAdapter
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.CartSummary
import com.alrovik.data.model.Header
import com.alrovik.data.model.Menu
import com.alrovik.data.model.OrderHistory
import com.alrovik.data.model.RestaurantMiniSnippet
import com.alrovik.ui.base.Application
import com.alrovik.ui.base.BaseFragment
import com.alrovik.ui.main.MainActivity
import com.alrovik.ui.transport.TransportActivity
import com.alrovik.utils.Validators
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
open class HomeFragment: BaseFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {

    private var llIndicatorContainer: LinearLayout? = null
    private var llMiniSnippet: RelativeLayout? = null
    var restaurant: BusinessRestaurant? = null
    private var snippetAdapter: SnippetAdapter? = null
    private var selectedOrderType: String? = null
    private val snippetArrayList = ArrayList<Any>()
    private val lastOrderList = ArrayList<OrderHistory>()

    private fun manageLastOrderClick(data: Any?) {
        if(data is OrderHistory) {
            val intent = Intent(activity,TransportActivity::class.java)
            // An order with no order_type is treated as dine-in and opens the receipt; other
            // orders open tracking. In both cases the flag passed says whether the status is
            // "delivered", compared case-insensitively.
            if(Validators.isNullOrEmpty(data.order_type)) {
                // This intent is built but never started, so the extra has no effect on
                // navigation.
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
            // A String snippet means the order data must be refreshed on the IO dispatcher first;
            // the follow-up handling then runs on the main thread.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                fetchLastOrderDetails()

                withContext(Dispatchers.Main) {
                    manageLastOrderClickMain(this@HomeFragment)
                }
            }
        }
        else  {
            if (!Application.isDineInOpen()) {
                openCheckout()
            }
        }
    }


    private fun openCheckout() {
        findNavController().navigate(HomeFragmentDirections.actionHomeToCart(selectedOrderType))
    }

    private fun addItemCartDialogListener() {

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            val appDatabase = Application.getAppDatabase()
            val cartDao = appDatabase?.cartDao()
            // -1 stands for "no cart restaurant" and never matches a real restaurant id, so the
            // saved order restaurant is removed.
            val restaurantId = if (appDatabase != null && cartDao != null) cartDao.getRestaurantId() else -1
            if (!Application.isDineInOpen()) {
                // The saved order restaurant is kept only while the cart belongs to the restaurant
                // on screen.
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

    fun showRestaurantIsClosed(message: String, shouldGoBack: Boolean) {
         findNavController().navigate(HomeFragmentDirections.actionHomeToResclose(message, shouldGoBack))
    }

    override fun menuItemClick(position: Int, data: Any) {
        if (data is Menu) {
            val menu = data
            // Items with several price options or add-ons need the menu screen to make a choice;
            // plain items are added directly, except in dine-in mode.
            if ((menu.price_option).equals("multiple",true) || menu.menu_addon.equals("yes",true)) {
                try {
                    if(isAdded) {
                        findNavController().navigate(HomeFragmentDirections.actionHomeToMenu(Gson().toJson(data), Application.isDineInOpen()))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else if(!Application.isDineInOpen()){
                addItemToCart(menu, position)
            }
        } else if (data is String) {
            // "more" expands the allergy list and any other string collapses it; the adapters are
            // rebuilt either way.
            if (data.equals("more", true))
                setUpAllAllergies()
            else
                setUpLessAllergies()

            setUpAdapters()
        } else if(data is Header){
            // addonId 1 opens menu search; restaurant must already be set or the assertion throws.
            if(data.addonId == 1){
                startActivityForResult(Intent(activity, TransportActivity::class.java).putExtra("destination","search_menu")
                    .putExtra("name",restaurant!!.restaurant_name)
                    .putExtra("hideToolbar",true),Constants.CODE_REFRESH)
            }
        }
    }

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

    private fun checkAndUpdateCheckoutLayout() {
        CommonFunctions.notifyCartCount(context)
        // Guests have no order history, so only the cart layout is refreshed; signed-in users load
        // their last order instead.
        if (myPreferences.loggedInUserDetails == null)
            updateCheckoutLayout()
        else
            fetchLastOrderDetails()
    }

    override fun updateCheckoutLayout() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            try {
                var cartSummary: CartSummary? = null

                cartSummary = if (Application.isDineInOpen()) {
                    Application.getAppDatabase()?.dineinCartItemDao()?.getCartSummary()
                } else {
                    Application.getAppDatabase()?.cartDao()?.getCartSummary()
                }

                // A missing summary leaves the checkout layout as it was rather than showing the
                // error state.
                if (cartSummary == null)
                    return@launch

                withContext(Dispatchers.Main) {
                    updateCheckoutLayoutMain(cartSummary, this@HomeFragment)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                withContext(Dispatchers.Main) {
                    updateCheckoutLayoutError(this@HomeFragment)
                }
            }
        }
    }

    open fun updateMiniView() {
        // The list is cleared here on the calling thread and refilled on the worker thread, so the
        // adapter may briefly see an empty list before the final notify.
        snippetArrayList.clear()
        if(myPreferences.loggedInUserDetails != null) {

            // The summary read runs off the main thread; its results are pushed to views only
            // inside runOnUiThread below.
            Thread {

                // The non-null assertions throw on this worker thread if the database, DAO or
                // summary is missing, so nothing below runs and the views keep their previous
                // state.
                val cartSummary = if (Application.isDineInOpen()) {
                    (Application.getAppDatabase())!!.dineinCartItemDao()!!.getCartSummary()!!
                } else {
                    (Application.getAppDatabase())!!.cartDao()!!.getCartSummary()!!
                }
                Log.e("Cart Summary::", Gson().toJson(cartSummary))

                // CART SUMMARY
                var miniSnippet = RestaurantMiniSnippet()
                // An empty cart (total of zero or less) adds no cart snippet, which leaves
                // miniSnippet.items empty and hides the badge below.
                if(cartSummary != null && cartSummary.total > 0){
                    miniSnippet.items = cartSummary.items.toString()
                    miniSnippet.total = cartSummary.total
                    snippetArrayList.add(miniSnippet)
                }

                //LAST ORDER
                if(lastOrderList.size>0){
                    // Previous orders always follow the cart snippet, so when both exist the cart
                    // is shown first.
                    snippetArrayList.addAll(lastOrderList)
                }

                if (requireActivity() != null) {
                    requireActivity().runOnUiThread {
                        //Code called on the main thread after operation is finished.
                        if (!Validators.isNullOrEmpty(miniSnippet.items)) {
                            MainActivity.tvCartItemsCountBadge?.visibility = View.VISIBLE
                            MainActivity.tvCartItemsCountBadge?.text = (miniSnippet).items
                        } else {
                            MainActivity.tvCartItemsCountBadge?.visibility = View.GONE
                        }
                        if(snippetArrayList.size>0){
                            llMiniSnippet!!.visibility = View.VISIBLE

                            // The page indicator is only useful when there is more than one
                            // snippet to swipe between.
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
            llMiniSnippet!!.visibility = View.GONE
        }
    }

    private fun fetchLastOrderDetails() {
        // A missing restaurant or user is sent as an empty id instead of skipping the request.
        val rId = if (myPreferences.currentRestaurantDetail != null) myPreferences.currentRestaurantDetail?.id.toString() else ""
        val uId = if (myPreferences.loggedInUserDetails != null) myPreferences.loggedInUserDetails?.id.toString() else ""

        homeViewModel.executeLastOrderDetail("1", rId,uId)
    }
}
