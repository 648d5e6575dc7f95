package com.alrovik.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.alrovik.R
import com.alrovik.common.CommonFunctions
import com.alrovik.common.Constants
import com.alrovik.common.MyLocation
import com.alrovik.data.local.my_preferences.MyPreferences
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.Menu
import com.alrovik.data.model.Postcode
import com.alrovik.ui.base.Application
import com.alrovik.utils.Validators
import com.alrovik.utils.showToast
import com.alrovik.utils.toNonNullString
import dagger.hilt.android.AndroidEntryPoint
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
open class HomeFragment : Hilt_HomeFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {

    @Inject
    lateinit var myPreferences: MyPreferences
    private var rvMenu: RecyclerView? = null
    private var llIndicatorContainer: LinearLayout? = null
    private var collapsingLayout: CollapsingToolbarLayout? = null
    private var filterAppbar: AppBarLayout? = null
    private var tvSubText: TextView? = null
    private var llPostcode: LinearLayout? = null
    private var llLocation: LinearLayout? = null
    private var llFilter: LinearLayout? = null
    internal var etPostcode: EditText? = null
    private var etSearch: EditText? = null
    private var llMiniSnippet: RelativeLayout? = null
    private var llData: CoordinatorLayout? = null
    private var animationPostcode: LottieAnimationView? = null
    private var lastScrollPosition: Int = 0
    private var currentPostcode: Postcode? = null
    internal var restaurant: BusinessRestaurant? = null
    private var message: String? = null
    private val restaurant_menu = ArrayList<Menu>()
    private val dinein_restaurant_menu = ArrayList<Menu>()
    private val snippetArrayList = ArrayList<Any>()

    fun findMenuItemById(id: Int): Menu? {
        try {
            var menuItem: Menu? = null
            // The list searched follows Application.isDineInOpen at call time, so the same id can
            // resolve to a different item, or to null, after the dine-in flag changes.
            if (Application.isDineInOpen) {
                // An id of -1 is treated as "no item" and returns null without touching either
                // list.
                if (id != -1) {
                    val menu = Menu().apply {
                        this.id = id
                    }
                    Log.e("menu_size find menu", "" + dinein_restaurant_menu.size)
                    if (dinein_restaurant_menu.size > 0) {
                        // indexOf finds a match through Menu.equals on a probe that carries only
                        // the id, so the lookup works only as far as Menu equality compares ids;
                        // with the default reference equality it would never match.
                        val index = dinein_restaurant_menu.indexOf(menu)
                        if (index != -1) {
                            try {
                                menuItem = dinein_restaurant_menu[index]
                            } catch (e: java.lang.Exception) {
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
                            } catch (e: java.lang.Exception) {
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

    private fun fetchRestaurantDetails() {
        if (currentPostcode != null) {
            getHomeViewModel().executeRestaurantDetail(
                toNonNullString(Application.RESTAURANT_ID),
                if (!Validators.isNullOrEmpty(currentPostcode!!.post_code)) currentPostcode!!.post_code else ""
            )
        } else {
            getHomeViewModel().executeRestaurantDetail(
                toNonNullString(Application.RESTAURANT_ID),
                ""
            )
        }
    }

    private fun fetchCategoryAndMenus(orderType: String) {
        getHomeViewModel().executeRestaurantMenu(
            "1",
            toNonNullString(Application.RESTAURANT_ID), "1", orderType
        )
    }

    override fun profileClick() {
        if (myPreferences.loggedInUserDetails != null) {
            findNavController().navigate(HomeFragmentDirections.actionHomeToProfileEdit())
        } else {
            findNavController().navigate(HomeFragmentDirections.actionHomeToLogin())
        }
    }

    /**
     * This shows the postcode entry and hides the filter, location bar, snippet and main content;
     * ivBackArrowClick restores that state.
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

    override fun ivBackArrowClick() {
        llFilter!!.visibility = View.VISIBLE
        llLocation!!.visibility = View.VISIBLE
        llPostcode!!.visibility = View.GONE
        llData!!.visibility = View.VISIBLE
        tvSubText?.visibility = View.GONE
        animationPostcode!!.visibility = View.GONE
        // The mini snippet comes back only when there is at least one snippet, and the page
        // indicator shows only when there are two or more.
        if (snippetArrayList.size > 0) {
            llMiniSnippet!!.visibility = View.VISIBLE
            if (snippetArrayList.size > 1) {
                llIndicatorContainer?.visibility = View.VISIBLE
            } else {
                llIndicatorContainer?.visibility = View.GONE
            }
        }
        // The hide-keyboard call is skipped when the fragment is detached, because requireActivity
        // would throw.
        if (activity != null)
            CommonFunctions.hideKeyboard(
                requireActivity(),
                etPostcode!!
            )
    }

    override fun ivCurrentLocationClick() {
        if (checkLocationServicePermission())
            startLocationService()
    }

    open fun startLocationService() {
        val myLocation = MyLocation()
        // The progress dialog is shown only while attached, yet requireContext below still throws
        // if the fragment is detached, so callers must invoke this while added.
        if (isAdded) {
            getProgressDialog().show()
        }
        myLocation.getLocation(requireContext(), object : MyLocation.LocationResult() {
            override fun gotLocation(
                location: Location?
            ) {
                /* Ignore the result if the fragment that requested it is no longer attached. */
                if (!isAdded) return
                // The result is posted to the view lifecycle scope on the main thread, so UI work
                // in HomeFragmentGotLocation runs on the main thread and is cancelled if the view
                // is destroyed first.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) { HomeFragmentGotLocation(location) }
            }
        })
    }

    internal fun searchPostcode(zipcode: String?) {
        getHomeViewModel().executePostcodeSearch(zipcode!!)
    }

    private fun postcodeSearch(zipcode: String) {
        getHomeViewModel().executePostcodeSearch(zipcode)
    }


    override fun checkoutClick() {
        if (myPreferences.loggedInUserDetails != null) {
            // The closed message appears only when delivery and pickup are both "no" and the
            // status is "close", compared case-insensitively; any one of them being open lets
            // checkout proceed. In dine-in mode this check is skipped entirely.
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

    override fun shareApp() {
        message =
            "Checkout " + getString(R.string.app_name) + " App." + "Android - https://play.google.com/store/apps/details?id=com.example.app\n" +
                    "iOS - https://apps.apple.com/in/app/id0000000000"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        startActivity(Intent.createChooser(shareIntent, "Share using"))
    }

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
     * handles only Constants.PERMISSION_CODE_LOCATION, so a grant made here does not start the
     * location service by itself.
     */
    private val REQUEST_LOCATION = 0

    fun checkLocationServicePermission(): Boolean {
        return if (ActivityCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // When a rationale is due, the request is sent only after the user taps ALLOW; either
            // way this returns false, and the location service starts only on a later click once
            // the permission is granted.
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

    open fun stopScroll() {
        val collapsingLayoutParams = collapsingLayout!!.layoutParams as AppBarLayout.LayoutParams
        // A flag value of 0 clears the scroll flags so the collapsing toolbar stays fixed;
        // removing the behavior also stops the app bar from reacting to content scrolling.
        collapsingLayoutParams.scrollFlags = 0
        // The layout params are reassigned so the view requests a new layout; changing the fields
        // alone is not guaranteed to take effect.
        collapsingLayout!!.layoutParams = collapsingLayoutParams

        val layoutParams = filterAppbar!!.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = null
        filterAppbar!!.layoutParams = layoutParams
    }

    open fun startScroll() {
        val collapsingLayoutParams = collapsingLayout!!.layoutParams as AppBarLayout.LayoutParams
        // 3 is SCROLL_FLAG_SCROLL (1) combined with SCROLL_FLAG_EXIT_UNTIL_COLLAPSED (2). A
        // behavior must be set again because stopScroll removed it.
        collapsingLayoutParams.scrollFlags = 3
        collapsingLayout!!.layoutParams = collapsingLayoutParams

        val layoutParams = filterAppbar!!.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = AppBarLayout.Behavior()
        filterAppbar!!.layoutParams = layoutParams
    }


    /**
     * Despite its name, this checks and requests the CAMERA permission, under the request code
     * that onRequestPermissionsResult turns into navigation to the dine-in scan screen.
     */
    open fun checkLocationPermission(): Boolean {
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
                            Constants.PERMISSION_CODE_LOCATION
                        )
                    }
                    .setNegativeButton("DENY") { dialog, _ -> dialog.dismiss() }
                    .create().show()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    Constants.PERMISSION_CODE_LOCATION
                )
            }
            false
        } else true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Constants.CODE_REFRESH
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        try {
            if (requestCode == Constants.PERMISSION_CODE_LOCATION) {
                // An empty grantResults array, which happens when the request is interrupted,
                // falls through to the denied branch.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        findNavController().navigate(HomeFragmentDirections.actionHomeToDineinScan())
                    } else showToast("Permission denied.", requireActivity())
                } else {
                    // When no rationale is due after a denial, the user has usually chosen not to
                    // be asked again, so the only route left is the app's system settings page;
                    // otherwise a toast is shown.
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

    override fun onPause() {
        super.onPause()
        // The cast throws if rvMenu has no layout manager or one that is not a
        // LinearLayoutManager. When rvMenu is null, the safe call yields null, and casting null to
        // a non-null type also throws.
        lastScrollPosition = (rvMenu?.layoutManager as LinearLayoutManager)
            .findFirstVisibleItemPosition()
    }
}
