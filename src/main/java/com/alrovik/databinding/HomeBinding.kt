/*
 * Wraps the home layouts' views for the theme bindings and sends their taps and the restaurant
 * name to HomeViewModel. Every view is looked up as nullable, so one base class can serve layouts
 * that lack some ids. click() wires a tap only where the view exists and resolves the navigator
 * when the tap happens. setVariable must run before setLifecycleOwner, because the
 * restaurant-detail observer is attached there and needs the view model already in place;
 * BaseFragment calls them in that order. Subclasses add views, a model setter or an extra click.
 */
package com.alrovik.databinding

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
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alrovik.R
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.ui.home.HomeNavigator
import com.alrovik.ui.home.HomeViewModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import de.hdodenhof.circleimageview.CircleImageView
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * The views of the three home layouts (written by hand: there is no data-binding compiler). A view
 * that a theme's layout does not have is null. The clicks the layouts bind go to the bound view
 * model's navigator.
 */
abstract class HomeBinding(bindingComponent: Any?, root: View) : BaseBinding(bindingComponent, root) {
    /**
     * findViewById returns null for an id this layout does not contain; the nullable types keep
     * that null rather than throwing.
     */
    val rootView: LinearLayout? = root.findViewById(R.id.rootView)
    val llDineIn: LinearLayout? = root.findViewById(R.id.llDineIn)
    val llLocation: LinearLayout? = root.findViewById(R.id.llLocation)
    val llMainData: LinearLayout? = root.findViewById(R.id.llMainData)
    val llData: CoordinatorLayout? = root.findViewById(R.id.llData)
    val llPostcode: LinearLayout? = root.findViewById(R.id.llPostcode)
    val ivReservation: LinearLayout? = root.findViewById(R.id.ivReservation)
    val llLoading: LinearLayout? = root.findViewById(R.id.llLoading)
    val llCustomDelivery: LinearLayout? = root.findViewById(R.id.llCustomDelivery)
    val llCustomPickup: LinearLayout? = root.findViewById(R.id.llCustomPickup)
    val llTopCustomDelivery: LinearLayout? = root.findViewById(R.id.llTopCustomDelivery)
    val llTopCustomPickup: LinearLayout? = root.findViewById(R.id.llTopCustomPickup)
    val tvCustomDelivery: TextView? = root.findViewById(R.id.tvCustomDelivery)
    val tvCustomSubDelivery: TextView? = root.findViewById(R.id.tvCustomSubDelivery)
    val tvCustomPickup: TextView? = root.findViewById(R.id.tvCustomPickup)
    val tvCustomSubPickup: TextView? = root.findViewById(R.id.tvCustomSubPickup)
    val llNoData: LinearLayout? = root.findViewById(R.id.llNoData)
    val llFilter: LinearLayout? = root.findViewById(R.id.llFilter)
    val llOffers: LinearLayout? = root.findViewById(R.id.llOffers)
    val rlMainData: FrameLayout? = root.findViewById(R.id.rlMainData)
    val customToolbar: RelativeLayout? = root.findViewById(R.id.customToolbar)
    val filterAppbar: AppBarLayout? = root.findViewById(R.id.filterAppbar)
    val collapsingLayout: CollapsingToolbarLayout? = root.findViewById(R.id.collapsingLayout)
    val ivBackArrowTop: ImageView? = root.findViewById(R.id.ivBackArrowTop)
    val ivRestaurant: ImageView? = root.findViewById(R.id.ivRestaurant)
    val ivSearchTop: ImageView? = root.findViewById(R.id.ivSearchTop)
    val ivShare: ImageView? = root.findViewById(R.id.ivShare)
    val layoutHeader: FrameLayout? = root.findViewById(R.id.layoutHeader)
    val ivBackArrow: ImageView? = root.findViewById(R.id.ivBackArrow)
    val ivClosePostcode: ImageView? = root.findViewById(R.id.ivClosePostcode)
    val ivSearch: ImageView? = root.findViewById(R.id.ivSearch)
    val ivCurrentLocation: ImageView? = root.findViewById(R.id.ivCurrentLocation)
    val ivCloseMenu: ImageView? = root.findViewById(R.id.ivCloseMenu)
    val ivSearchMenu: ImageView? = root.findViewById(R.id.ivSearchMenu)
    val ivCustomDelivery: ImageView? = root.findViewById(R.id.ivCustomDelivery)
    val ivCustomPickup: ImageView? = root.findViewById(R.id.ivCustomPickup)
    val ivBasket: ImageView? = root.findViewById(R.id.ivBasket)
    val tvRestaurant: TextView? = root.findViewById(R.id.tvRestaurant)
    val tvUserName: TextView? = root.findViewById(R.id.tvUserName)
    val tvChangeLocation: TextView? = root.findViewById(R.id.tvChangeLocation)
    val tvTitle: TextView? = root.findViewById(R.id.tvTitle)
    val tvMessage: TextView? = root.findViewById(R.id.tvMessage)
    val tvSubText: TextView? = root.findViewById(R.id.tvSubText)
    val tvCheckout: TextView? = root.findViewById(R.id.tvCheckout)
    val llCheckout: RelativeLayout? = root.findViewById(R.id.llCheckout)
    val llMiniSnippet: RelativeLayout? = root.findViewById(R.id.llMiniSnippet)
    val animationView: LottieAnimationView? = root.findViewById(R.id.animation_view)
    val dineinAnimationView: LottieAnimationView? = root.findViewById(R.id.dinein_animation_view)
    val animationPostcode: LottieAnimationView? = root.findViewById(R.id.animationPostcode)
    val etPostcode: EditText? = root.findViewById(R.id.etPostcode)
    val etSearch: EditText? = root.findViewById(R.id.etSearch)
    val tvLocation: AppCompatTextView? = root.findViewById(R.id.tvLocation)
    val rvOffers: RecyclerView? = root.findViewById(R.id.rvOffers)
    val rvMenu: RecyclerView? = root.findViewById(R.id.rvMenu)
    val rvMenuCategory: RecyclerView? = root.findViewById(R.id.rvMenuCategory)
    val rvSnippetItems: RecyclerView? = root.findViewById(R.id.rvSnippetItems)
    val offersIndicator: ScrollingPagerIndicator? = root.findViewById(R.id.offersIndicator)
    val recyclerIndicator: ScrollingPagerIndicator? = root.findViewById(R.id.recyclerIndicator)
    val tvTotal: TextView? = root.findViewById(R.id.tvTotal)
    /**
     * Written only by setVariable, and read by click() and setLifecycleOwner.
     */
    var homeViewModel: HomeViewModel? = null
        private set

    /**
     * Each call wires at most one listener, and a view absent from the layout simply gets none.
     * Because the listeners look up the navigator when tapped, binding the view model after
     * construction still works.
     */
    init {
        // Only the top delivery and pickup rows are wired; llCustomDelivery and llCustomPickup get
        // no listener here.
        click(llTopCustomDelivery) { it.llCustomDeliveryClick() }
        click(llTopCustomPickup) { it.llCustomPickupClick() }
        click(ivSearch) { it.ivSearchPostcode() }
        click(ivCloseMenu) { it.ivCloseSearchMenu() }
        click(llDineIn) { it.llDineinClick() }
        click(ivClosePostcode) { it.ivCloseSearchPostcode() }
        // Both tvUserName here and cvUserImage in the foodgo binding call profileClick.
        click(tvUserName) { it.profileClick() }
        click(llLocation) { it.locationChange() }
        click(ivBackArrow) { it.ivBackArrowClick() }
        click(ivCurrentLocation) { it.ivCurrentLocationClick() }
        click(llCheckout) { it.checkoutClick() }
        click(ivShare) { it.shareApp() }
        click(ivReservation) { it.ivReservationClick() }
        click(llMiniSnippet) { it.miniSnippetClick() }
    }

    /**
     * A null view is skipped. At tap time, the tap does nothing if the view model is unset or the
     * navigator's weak reference has been cleared; otherwise the action receives the live
     * navigator.
     */
    protected fun click(view: View?, action: (HomeNavigator) -> Unit) {
        view?.setOnClickListener { homeViewModel?.navigator?.let(action) }
    }

    /** The restaurant's name, as the layouts show it from the view model's restaurant detail. */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        // super is called even for a null owner; a null owner only skips the observer below.
        super.setLifecycleOwner(lifecycleOwner)
        if (lifecycleOwner == null) return
        // The observer is attached only if homeViewModel is already set. Each call with a non-null
        // owner adds one more observer, tied to that owner's lifecycle. A response whose data is
        // null leaves the shown name unchanged.
        homeViewModel?.lvGetRestaurantDetail?.observe(lifecycleOwner) { response ->
            response.data?.let { tvRestaurant?.text = it.restaurant_name }
        }
    }

    /**
     * Only HOME_VIEW_MODEL is taken; other ids return false. If the view model is set after
     * setLifecycleOwner has run, the clicks work but no restaurant-name observer is attached.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != HOME_VIEW_MODEL) return false
        homeViewModel = value as HomeViewModel?
        return true
    }

    companion object {
        const val HOME_VIEW_MODEL = 22
    }
}

/**
 * Adds nothing; this layout is served entirely by the base lookups and clicks.
 */
class FragmentHomeBinding(bindingComponent: Any?, root: View) : HomeBinding(bindingComponent, root)

/** The gogrubz layout also shows the restaurant (variable model) in its header. */
class FragmentHomeGogrubzBinding(bindingComponent: Any?, root: View) : HomeBinding(bindingComponent, root) {
    /**
     * These gogrubz-only views are nullable like the base ones.
     */
    val tvRestaurants: TextView? = root.findViewById(R.id.tvRestaurants)
    val ratting: TextView? = root.findViewById(R.id.ratting)
    val address: TextView? = root.findViewById(R.id.address)
    val tvOpenTime: TextView? = root.findViewById(R.id.tvOpenTime)
    val resTime: TextView? = root.findViewById(R.id.resTime)
    val tvEmptyData: TextView? = root.findViewById(R.id.tvEmptyData)

    /**
     * Renames the property's JVM setter. Otherwise it and setModel below would both compile to
     * setModel(BusinessRestaurant) and clash.
     */
    @set:JvmName("assignModel")
    var model: BusinessRestaurant? = null
        set(value) {
            // Storing the model and drawing it happen together: each assignment writes the name,
            // and a null model clears the text.
            field = value
            tvRestaurants?.text = value?.restaurant_name
        }

    /**
     * Goes through the property, so the name is drawn here as well.
     */
    fun setModel(model: BusinessRestaurant?) {
        this.model = model
    }
}

/** The foodgo layout adds the user's picture and the cart count. */
class FragmentHomeFoodgoBinding(bindingComponent: Any?, root: View) : HomeBinding(bindingComponent, root) {
    /**
     * Nullable like the rest, so a layout without these views simply has no picture or count.
     */
    val ivUserImage: CircleImageView? = root.findViewById(R.id.ivUserImage)
    val cvUserImage: CardView? = root.findViewById(R.id.cvUserImage)
    val llIndicatorContainer: LinearLayout? = root.findViewById(R.id.llIndicatorContainer)
    val tvCartCount: TextView? = root.findViewById(R.id.tvCartCount)

    /**
     * Runs after HomeBinding's init and adds a second route to profileClick through the picture
     * card.
     */
    init {
        click(cvUserImage) { it.profileClick() }
    }
}
