package com.alrovik.ui.home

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
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.alrovik.databinding.FragmentHomeFoodgoBinding
import com.alrovik.databinding.FragmentHomeGogrubzBinding
import com.alrovik.ui.base.Application

import dagger.hilt.android.AndroidEntryPoint

import de.hdodenhof.circleimageview.CircleImageView

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

/**
 * Screen whose view fields are bound from one of three theme layouts, picked by
 * Application.currentTheme. Each field stays null when the active theme's layout has no such view,
 * so every use must be null-safe.
 */
@AndroidEntryPoint
class HomeFragment : BaseFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {
    /**
     * Every field is nullable because each theme lays out a different subset of views. A field is
     * filled only for the themes listed in its branch in initView; any other theme leaves it null.
     */
    private var rootView: LinearLayout? = null
    private var llDineIn: LinearLayout? = null
    private var llLocation: LinearLayout? = null
    private var llMainData: LinearLayout? = null
    private var llData: CoordinatorLayout? = null
    private var llPostcode: LinearLayout? = null
    private var ivReservation: LinearLayout? = null
    private var llLoading: LinearLayout? = null
    private var llCustomDelivery: LinearLayout? = null
    private var llCustomPickup: LinearLayout? = null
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
    private var llCheckout: RelativeLayout? = null
    private var llMiniSnippet: RelativeLayout? = null
    private var animation_view: LottieAnimationView? = null
    private var etPostcode: EditText? = null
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
    private var tvTotal: TextView? = null
    private var tvCartCount: TextView? = null
    private var ivUserImage: CircleImageView? = null
    private var cvUserImage: CardView? = null
    private var llIndicatorContainer: LinearLayout? = null

    /**
     * Copies view references from the active theme's binding into the shared fields, so later code
     * can use one set of names whatever the layout. The view parameter is not read here; only
     * Application.currentTheme picks the source. A theme string other than "theme1", "theme2" or
     * "theme3" sets every field to null. The fields keep whatever this run assigned until it runs
     * again.
     */
    private fun initView(view: View) {
        // theme1 is read without a safe call, so it is typed non-null here, while theme2 and
        // theme3 are read with ?. and give null when their binding is absent. The same pattern
        // holds for every branch below.
        rootView = when (Application.currentTheme) {
            "theme1" -> theme1.rootView
            "theme2" -> theme2?.rootView
            "theme3" -> theme3?.rootView
            else -> null
        }

        // Has no "theme2" branch, so under theme2 the dine-in row is null.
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

        // Only the theme3 layout has tvSubText, so it is null under theme1 and theme2.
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

        // llMainData and rlMainData are alternatives. theme1 and theme2 fill the LinearLayout, and
        // theme3 fills only the FrameLayout. Code touching the main data area has to handle both
        // fields.
        llMainData = when (Application.currentTheme) {
            "theme1" -> theme1.llMainData
            "theme2" -> theme2?.llMainData
            else -> null
        }
        rlMainData = when (Application.currentTheme) {
            "theme3" -> theme3?.rlMainData
            else -> null
        }
        // The indicator container exists only in theme3. Elsewhere the indicators sit without this
        // wrapper, so this field is null.
        llIndicatorContainer = when (Application.currentTheme) {
            "theme3" -> theme3?.llIndicatorContainer
            else -> null
        }
        // llData is a CoordinatorLayout in all three themes, unlike llMainData, which varies by
        // theme.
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

        // Header frame exists only for theme2.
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

        // The top back arrow and the restaurant image are bound only for theme1.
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
        // The user name text exists only in theme1, while the user image and its card exist only
        // in theme3. No theme fills both, and theme2 fills neither.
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
        // The restaurant info fields (tvRestaurants, ratting, address, tvOpenTime, resTime) come
        // only from theme2 and are null in the other themes.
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

        // tvTitle has no theme3 branch, so it is null under theme3 even though tvMessage below is
        // filled there.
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
        // The cart count badge is bound only in theme3. Other themes show the basket without it.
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
        // The binding property is dineinAnimationView, stored in the field dinein_animation_view.
        // theme2 has no branch, which matches llDineIn being null there.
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
        // The binding's animationView is stored in animation_view.
        animation_view = when (Application.currentTheme) {
            "theme1" -> theme1.animationView
            "theme2" -> theme2?.animationView
            "theme3" -> theme3?.animationView
            else -> null
        }

        // These assignments repeat the earlier ones with the same sources, so the fields end up
        // with the same values as before.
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

}
