/*
 * Runs the app's start-up sequence on the splash screen and routes the user to the right first
 * screen. Remote Config decides first between the maintenance screen and the restaurant request.
 * After that, each view-model LiveData observer starts the next request when it succeeds. The
 * chain runs from restaurant details, to gallery and video, to site settings, then to an optional
 * profile refresh and the final routing. Every step writes its result into MyPreferences, which
 * the routing method reads. A no-internet screen opened with request code 404 restarts the chain
 * from the restaurant request when it returns OK.
 */
package com.alrovik.ui.splash

import android.app.Activity
import android.content.Intent
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.alrovik.R
import com.alrovik.common.CommonFunctions
import com.alrovik.data.local.data_source.Status
import com.alrovik.data.local.my_preferences.MyPreferences
import com.alrovik.data.model.ButtonStates
import com.alrovik.data.model.RestaurantGallery
import com.alrovik.databinding.FragmentSplashBinding
import com.alrovik.ui.base.Application
import com.alrovik.ui.base.BaseFragment
import com.alrovik.ui.nointernet.NoInternetActivity
import com.alrovik.utils.Validators
import com.alrovik.utils.showToast
import com.alrovik.utils.toNonNullString
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class Splash : Hilt_Splash<FragmentSplashBinding, SplashViewModel>(), SplashNavigator {
    /**
     * The shared store: every observer writes its response here and the routing and theme checks
     * read back from it.
     */
    @Inject
    override lateinit var myPreferences: MyPreferences
    /**
     * Rebuilt on each gallery success: cleared first, then filled with images (first argument
     * false), then videos (first argument true), in response order.
     */
    var restaurantGallery: java.util.ArrayList<RestaurantGallery> =
        java.util.ArrayList<RestaurantGallery>()
    /**
     * Scoped to this fragment; getViewModel hands out this same instance after attaching the
     * navigator.
     */
    private val splashViewModel: SplashViewModel by viewModels()

    /**
     * This attaches this fragment as navigator on every call, so the view model points at
     * the current fragment instance after recreation.
     */
    override fun getViewModel(): SplashViewModel {
            splashViewModel.setNavigator(this)
            return splashViewModel
        }
    override fun getBindingVariable(): Int = 51
    override fun getLayoutId(): Int = R.layout.fragment_splash

    /**
     * The tint is set up before the config read, and that read is what starts the whole request
     * chain.
     */
    override fun setupUI() {
        setUpLottiAnimation()
        readFirebaseConfig()
    }

    /**
     * All observers use the fragment as lifecycle owner and first hide the loading animation, so
     * only a LOADING state leaves it visible.
     */
    override fun setupObserver() {
        splashViewModel.lvGetGalleryVideo.observe(this) {
            viewDataBinding.loadingAnim.visibility = View.GONE
            when (it.status) {
                Status.LOADING -> {
                    viewDataBinding.loadingAnim.visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    viewDataBinding.loadingAnim.visibility = View.GONE
                    restaurantGallery.clear()
                    // Button visibility is stored as the strings "Show" or "Hide", taken from the
                    // two visibility flags.
                    var states = ButtonStates()
                    states.gallery = if (it.data?.gallery_image_visible!!) "Show" else "Hide"
                    states.video = if (it.data?.gallery_video_visible!!) "Show" else "Hide"
                    myPreferences.saveButtonStates(states);
                    // A server-side version newer than this build (1.6) requires an update
                    var needUpdate =
                        if (it.data?.android_restaurant_app_version!! > "1.6".toFloat()) true else false
                    // Items are only collected when their section is visible and the list is
                    // present; entries with a null URL or link are skipped.
                    if (it.data?.gallery_image_visible!! && it.data?.images != null) {
                        for (image in it.data?.images!!) {
                            if (image.image_url != null) {
                                val gallery = RestaurantGallery(false, image.image_url!!)
                                restaurantGallery.add(gallery)
                                myPreferences.saveGallery(restaurantGallery)
                            }
                        }
                    }
                    if (it.data?.gallery_video_visible!! && it.data?.videos != null) {
                        for (video in it.data?.videos!!) {
                            if (video.link != null) {
                                val gallery = RestaurantGallery(true, video.link!!)
                                restaurantGallery.add(gallery)
                                myPreferences.saveGallery(restaurantGallery)
                            }
                        }
                    }
                    // Example: a server version of 1.7 opens the update screen, while exactly 1.6
                    // continues, because the comparison is strict. The update branch only
                    // navigates, so site settings are never fetched on that path.
                    if (needUpdate == false) {
                        fetchSiteSettings()
                    } else {
                        showUpdateVersion()
                    }
                }
                // A failed gallery request still moves on to site settings, so start-up goes on
                // and the earlier stored gallery and button states stay as they were.
                Status.ERROR -> {
                    showToast(it.message, requireActivity())
                    if (!CommonFunctions.isConnected(requireActivity())) {
                        startActivityForResult(
                            Intent(
                                requireActivity(),
                                NoInternetActivity::class.java
                            ), 404
                        )
                    }
                    fetchSiteSettings()
                }
            }
        }
        splashViewModel.lvGetSiteSetting.observe(this) {
            viewDataBinding.loadingAnim.visibility = View.GONE
            when (it.status) {
                Status.LOADING -> {
                    viewDataBinding.loadingAnim.visibility = View.VISIBLE
                }
                // Referrals and rewards are requested without being waited for; routing goes ahead
                // at once and their observers store the results whenever they arrive.
                Status.SUCCESS -> {
                    myPreferences.saveSiteSettings(it?.data)
                    fetchReferrals()
                    fetchRewards()
                    handleNavigation();
                }
                // On this error there is no retry here; only the no-internet screen, when offline,
                // can restart the chain.
                Status.ERROR -> {
                    Log.e("Referrals Errors:::", it.message.toString())
                    if (!CommonFunctions.isConnected(requireActivity())) {
                        startActivityForResult(
                            Intent(
                                requireActivity(),
                                NoInternetActivity::class.java
                            ), 404
                        )
                    }
                }
            }
        }
        splashViewModel.lvGetReferral.observe(this) {
            viewDataBinding.loadingAnim.visibility = View.GONE
            when (it.status) {
                Status.LOADING -> {
                    viewDataBinding.loadingAnim.visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    myPreferences.saveReferral(it?.data)
                    Log.e("Referral Responcee:::::", Gson().toJson(myPreferences.referral))
                }
                else -> {
                    if (it.message != null) {
                        Log.e("Referral Error:::::", it.message)
                        if (!CommonFunctions.isConnected(requireActivity())) {
                            startActivityForResult(
                                Intent(
                                    requireActivity(),
                                    NoInternetActivity::class.java
                                ), 404
                            )
                        }
                    }
                }
            }
        }
        splashViewModel.lvGetRewards.observe(this) {
            viewDataBinding.loadingAnim.visibility = View.GONE
            when (it.status) {
                Status.LOADING -> {
                    viewDataBinding.loadingAnim.visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    myPreferences.saveRewardPoint(it?.data)
                    Log.e("Rewards Responcee:::::", Gson().toJson(it?.data))
                }
                else -> {
                    if (it.message != null) {
                        Log.e("Referral Error:::::", it.message)
                        if (!CommonFunctions.isConnected(requireActivity())) {
                            startActivityForResult(
                                Intent(
                                    requireActivity(),
                                    NoInternetActivity::class.java
                                ), 404
                            )
                        }
                    }
                }
            }
        }

        // Only reached through fetchProfile. A successful profile is stored before routing, so the
        // name checks in the router see fresh data.
        splashViewModel.lvGetUserDetails.observe(this) {
            viewDataBinding.loadingAnim.visibility = View.GONE
            when (it.status) {
                Status.LOADING -> {
                    viewDataBinding.loadingAnim.visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    myPreferences.saveLoggedInUserDetails(it?.data)
                    checkPostCodeAndOpenMainActivity()
                }
                else -> {
                    if (it.message != null) {
                        if (!CommonFunctions.isConnected(requireActivity())) {
                            startActivityForResult(
                                Intent(
                                    requireActivity(),
                                    NoInternetActivity::class.java
                                ), 404
                            )
                        }
                    }
                }
            }
        }
        splashViewModel.lvGetRestaurantsDetails.observe(this) {
            viewDataBinding.loadingAnim.visibility = View.GONE
            when (it.status) {
                Status.LOADING -> {
                    viewDataBinding.loadingAnim.visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    // A success with null data does nothing, and the chain stops here.
                    it.data?.let { restaurant ->
                        val theme: String? = restaurant.android_theme
                        val currentTheme: String? =
                            myPreferences.currentRestaurantDetail?.android_theme

                        // A changed theme needs a restart to be applied
                        if (!theme.equals(currentTheme, ignoreCase = true)) {
                            Application.currentTheme = restaurant.android_theme
                            Application.restartApp(requireActivity())
                        }
                        // The restaurant is stored on every success, whether or not the theme
                        // changed.
                        myPreferences.saveCurrentRestaurant(restaurant)
                        Log.e(
                            "TAG",
                            "setupObserver: " + Gson().toJson(myPreferences.currentRestaurantDetail)
                        )
                        // A user who has not been welcomed goes to the welcome screen and the
                        // chain ends. Otherwise the gallery request carries it on.
                        if (!myPreferences.isWelcomed) {
                            // Any exception from navigate is swallowed, which leaves the splash
                            // screen showing.
                            try {
                                findNavController().navigate(SplashDirections.actionSplashToWelcome())
                            } catch (e: Exception) {
                            }
                        } else {
                            authenticateRestaurant()
                        }
                    }
                }
                else -> {
                    showToast(it.message, requireActivity())
                    // With a restaurant already stored, start-up carries on from cached data
                    // through handleNavigation. Without one, it can only continue via the
                    // no-internet screen when offline.
                    if (myPreferences.currentRestaurantDetail != null) {
                        handleNavigation()
                    } else {
                        if (!CommonFunctions.isConnected(requireActivity())) {
                            startActivityForResult(
                                Intent(
                                    requireActivity(),
                                    NoInternetActivity::class.java
                                ), 404
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Results from other activities or other request codes are passed to super and otherwise
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Retry on the no-internet screen carries the start-up on from the restaurant request.
        if (requestCode == 404 && resultCode == Activity.RESULT_OK) getRestaurantsDetails()
    }

    /**
     * Ends the start-up chain; navigation errors are swallowed and the splash stays on screen.
     */
    private fun showUpdateVersion() {
        try {
            findNavController().navigate(SplashDirections.actionSplashToUpdateApp())
        } catch (e: Exception) {
        }
    }


    /**
     * A known user gets a profile refresh first, which reaches the router through the user-details
     * observer. Otherwise the router runs at once.
     */
    private fun handleNavigation() {
        if (myPreferences.loggedInUserDetails == null) {
            checkPostCodeAndOpenMainActivity()
        } else {
            fetchProfile();
        }
    }

    private fun fetchProfile() {
        splashViewModel.executeGetUser();
    }

    /**
     * The branch order decides the screen. No restaurant means refetching it. No logged-in user
     * means the login screen. A delivery restaurant with no stored or skipped postcode asks for
     * one. Otherwise skipProfile goes straight home; else a blank first or last name opens
     * profile edit.
     */
    private fun checkPostCodeAndOpenMainActivity() {
        try {
            // This branch sends the flow back through the restaurant observer, which can lead here
            // again after a successful fetch.
            if (myPreferences.currentRestaurantDetail == null) {
                fetchRestaurant()
            } else if (myPreferences.loggedInUserDetails == null) {
                findNavController().navigate(SplashDirections.actionSplashToLogin())
            } else if (!myPreferences.isPostcodeSkipped && myPreferences.currentRestaurantDetail!!.restaurant_delivery.equals(
                    "yes",
                    ignoreCase = true
                )
                && myPreferences.currentPostcode == null
            ) {
                findNavController().navigate(SplashDirections.actionSplashToPostcode())
            } else if (myPreferences.isLoginSkipped || myPreferences.loggedInUserDetails != null) {
                if (myPreferences.skipProfile == true) {
                    findNavController().navigate(SplashDirections.actionSplashToHome())
                } else if (myPreferences.loggedInUserDetails != null && Validators.isNullOrEmpty(
                        myPreferences.loggedInUserDetails!!.first_name
                    )
                ) {
                    findNavController().navigate(SplashDirections.actionSplashToProfileEdit(true))
                } else if (myPreferences.loggedInUserDetails != null && Validators.isNullOrEmpty(
                        myPreferences.loggedInUserDetails!!.last_name
                    )
                ) {
                    findNavController().navigate(SplashDirections.actionSplashToProfileEdit(true))
                } else {
                    findNavController().navigate(SplashDirections.actionSplashToHome())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Issues the same request as getRestaurantsDetails; this one is called from the router.
     */
    private fun fetchRestaurant() {
        splashViewModel.executeGetRestaurantsDetails(toNonNullString(Application.RESTAURANT_ID))
    }

    private fun fetchReferrals() {
        splashViewModel.executeGetReferrals()
    }

    private fun fetchRewards() {
        splashViewModel.executeGetRewards()
    }

    private fun fetchSiteSettings() {
        splashViewModel.executeGetSiteSettings()
    }

    /**
     * Despite its name, it only starts the gallery and video request for the configured restaurant
     * id, passed as a non-null string.
     */
    private fun authenticateRestaurant() {
        splashViewModel.executeGetGalleryVideo(toNonNullString(Application.RESTAURANT_ID))

    }

    /**
     * Entry point of the request chain, used after the config read and after an OK return from the
     * no-internet screen.
     */
    private fun getRestaurantsDetails() {
        splashViewModel.executeGetRestaurantsDetails(toNonNullString(Application.RESTAURANT_ID))
    }

    /**
     * KeyPath "**" matches every layer. Each frame gets the same SRC_ATOP filter in the
     * restaurant_primary colour, so the whole animation is tinted that colour; the frame info is
     * ignored.
     */
    private fun setUpLottiAnimation() {
        viewDataBinding.loadingAnim.addValueCallback(
            KeyPath("**"), LottieProperty.COLOR_FILTER
        ) { frameInfo: LottieFrameInfo<ColorFilter?>? ->
            PorterDuffColorFilter(
                ContextCompat.getColor(requireContext(), R.color.restaurant_primary),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }


    /**
     * Start-up always goes on whether the fetch succeeds or fails. Only a successful fetch with
     * is_in_maintenance true opens the maintenance screen; every other outcome requests the
     * restaurant.
     */
    private fun readFirebaseConfig() {
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // An interval of 0 makes every call go to the server instead of returning cached
            // values; the fetched values are activated before they are read below.
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        // The listener is tied to the activity, so it is dropped if the activity stops before the
        // fetch completes.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(requireActivity(), OnCompleteListener<Boolean> { task: Task<Boolean> ->
                if (task.isSuccessful) {
                    Log.e(
                        "is_in_maintenance",
                        remoteConfig.getBoolean("is_in_maintenance").toString()
                    )
                    Log.e(
                        "app_verion_individual",
                        remoteConfig.getDouble("app_verion_individual").toString()
                    )
                    if (remoteConfig.getBoolean("is_in_maintenance")) {
                        if (remoteConfig.getBoolean("is_in_maintenance")) {
                            findNavController().navigate(SplashDirections.actionSplashToMaintenance())
                        } else {
                            getRestaurantsDetails()
                        }
                    } else {
                        getRestaurantsDetails()
                    }
                } else {
                    getRestaurantsDetails()
                }
            })
    }
}
