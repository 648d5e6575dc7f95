package com.alrovik.ui.home

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.databinding.ViewDataBinding
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.common.CommonFunctions
import com.alrovik.data.adapter.RestaurantMenuAdapter
import com.alrovik.data.adapter.RestaurantMenuCategoryAdapter
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.Category
import com.alrovik.data.model.Menu
import com.alrovik.data.model.OfferSimplify
import com.alrovik.ui.base.Application
import com.alrovik.ui.base.BaseFragment
import com.alrovik.utils.Validators
import com.alrovik.utils.showToast
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class HomeFragment : BaseFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {

    private var rvMenu: RecyclerView? = null
    private var rvMenuCategory: RecyclerView? = null
    private var ivRestaurant: ImageView? = null
    private var tvRestaurant: TextView? = null
    private var cvUserImage: CardView? = null
    private var tvUserName: TextView? = null
    private var ivSearchTop: ImageView? = null
    private var llDineIn: LinearLayout? = null
    private var menuAdapter: RestaurantMenuAdapter? = null
    var restaurant: BusinessRestaurant? = null
    private var ivShare: ImageView? = null
    private var categoryAdapter: RestaurantMenuCategoryAdapter? = null
    var menuLayoutManager: LinearLayoutManager? = null
    private val categories = arrayListOf<Category>()
    private var ivSearchMenu: ImageView? = null
    private var ivCloseMenu: ImageView? = null
    private var etSearch: EditText? = null
    private var rootView: LinearLayout? = null
    private var isKeyboardShowing = false
    private val feed = arrayListOf<Any>()
    private val offers = arrayListOf<OfferSimplify>()
    private var llOffers: LinearLayout? = null

    val filtered = arrayListOf<Any>()
    internal var etPostcode: EditText? = null
    private var ivClosePostcode: ImageView? = null
    val job: CompletableJob = Job()
    val uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    private fun setListeners() {
        rvMenu!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Both positions are -1 while the list has no laid-out rows; the -1 check below
                // keeps feed from being indexed with it.
                val item = menuLayoutManager!!.findFirstCompletelyVisibleItemPosition()
                val last = menuLayoutManager!!.findFirstVisibleItemPosition()
                if (item != -1) {
                    if (feed[item] is Category) {
                        // indexOf relies on Category equality, so this finds the category only if
                        // the feed holds an equal instance to one in categories.
                        val index = categories.indexOf(feed[item])
                        if (index != -1) {
                            categoryAdapter!!.setCategory(categories[index].category_id)
                            rvMenuCategory!!.smoothScrollToPosition(index)
                        }
                    } else if (feed[item] is Menu) {
                        val menu = feed[item] as Menu
                        val itemId = menu.id
                        // A probe Category built from the menu's id. The lookup below finds a
                        // match only when Category equality compares the field this id lands in.
                        val c = Category("", menu.id)
                        val index = categories.indexOf(c)
                        if (index != -1) {
                            categoryAdapter!!.setCategory(categories[index].category_id)
                            rvMenuCategory!!.smoothScrollToPosition(index)
                        }
                    }
                }
                // Once the first visible row is past index 1, the header is collapsed. Scrolling
                // back to row 0 or 1 restores it.
                if (last > 1) {
                    hideDefaultUI()
                } else {
                    showDefaultUI()
                }
                // Runs on every scroll event, whether or not a category matched above.
                categoryAdapter!!.setDineInCategory(0)

            }
        })
        // Returning false leaves the key event unconsumed, so the field still handles it. The
        // listener may fire for both key down and key up, so Enter can run the search twice.
        etPostcode!!.setOnKeyListener { _, _, event ->

            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                requireActivity().onBackPressed()
            } else if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                // Unlike ivSearchPostcode, this path sends the raw text with no whitespace
                // stripping or minimum length check.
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

            override fun afterTextChanged(editable: Editable) {
                // An empty or blank query shows the whole feed again. searchMenu still runs
                // afterwards in both branches.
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
                searchMenu()
            }

        })

        // This fires on every layout pass. The isKeyboardShowing flag makes each branch act only
        // when the keyboard state actually changes.
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView!!.getWindowVisibleDisplayFrame(rect)
            val screenHeight = rootView!!.rootView.height
            val keypadHeight = screenHeight - rect.bottom

            // Treats the keyboard as open when the hidden strip at the bottom is more than 15% of
            // the root height. For example, a 2000 px root with rect.bottom 1400 gives 600 > 300.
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
                    // The offers strip comes back only when there are offers to show. Otherwise it
                    // stays hidden after the keyboard closes.
                    if (offers.size > 0)
                        llOffers!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Collapsed header shown while scrolled into the menu: restaurant name and share icon in place
     * of the image, user and dine-in views.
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

    fun showDefaultUI() {
        // The user avatar is shown only for a logged-in user. It is never hidden here, so it keeps
        // whatever state it had.
        if (myPreferences.getLoggedInUserDetails() != null) {
            cvUserImage?.visibility = View.VISIBLE
        }
        ivRestaurant?.visibility = View.VISIBLE
        // In "theme3" the restaurant name stays in its current state. Other themes hide it in the
        // expanded header.
        if (Application.currentTheme != "theme3") tvRestaurant?.visibility = View.GONE
        tvUserName?.visibility = View.VISIBLE
        ivSearchTop?.visibility = View.GONE
        ivShare?.visibility = View.GONE
        // The dine-in entry is offered only while no dine-in is open and the restaurant supports
        // it. This throws if restaurant is null.
        if (!Application.isDineInOpen()) {
            if (restaurant!!.dine_in) llDineIn?.visibility = View.VISIBLE else llDineIn?.visibility =
                View.GONE
        } else llDineIn?.visibility = View.GONE

    }

    override fun ivSearchPostcode() {
        // All whitespace is removed before checking, so " ab 1 " becomes "ab1". After that, fewer
        // than 3 characters is refused.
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

    override fun ivCloseSearchMenu() {
        // Clearing the text fires the search watcher, which resets filtered to the full feed and
        // refreshes the adapter.
        etSearch!!.setText(null)
        ivCloseMenu!!.visibility = View.GONE
        ivSearchMenu!!.visibility = View.VISIBLE
    }

    override fun llDineinClick() {
        try {
            // Navigation happens only when checkLocationPermission returns true. Any exception
            // from it or the navigation is discarded.
            if (checkLocationPermission())
                findNavController().navigate(HomeFragmentDirections.actionHomeToDineinScan())
        } catch (e: Exception) {
        }
    }

    override fun llCustomPickupClick() {

        try {
            // The coroutine hops straight back to Main, so runCustomPickup runs on the main
            // thread. The try only covers launching; errors inside the coroutine are not caught
            // here.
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
        // Same IO-then-Main hop as the pickup path. runCustomDelivery runs on the main thread
        // within uiScope, so cancelling job stops it if it hasn't started.
        uiScope.launch(Dispatchers.IO)
        {
            withContext(Dispatchers.Main)
            {
                runCustomDelivery(this@HomeFragment)
            }
        }

    }


}
