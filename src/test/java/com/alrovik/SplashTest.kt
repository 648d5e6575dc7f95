/*
 * Checks where MainActivity's start-up chain lands for each stored state and backend answer. Each
 * test seeds preferences or the stub backend's JSON state, launches, and polls until the
 * navigation destination matches. Tests that start twice finish the activity and launch again, so
 * whatever the first run stored in preferences carries over. The restart and no-internet cases
 * read the intents the activity started through Robolectric's shadow.
 */
package com.alrovik

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.alrovik.ui.base.Application
import com.alrovik.ui.main.MainActivity
import com.alrovik.ui.nointernet.NoInternetActivity
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest : AppTestSupport() {
    /**
     * Start-up routes only once its requests return, so the destination is polled after launch
     * instead of checked once.
     */
    private fun startOn(destination: Int) {
        launch()
        waitUntil { destination() == destination }
    }

    @Test
    fun startUpRoutesByStoredUser() {
        preferences.isWelcomed = true
        startOn(R.id.login)
    }

    @Test
    fun signedInUserWithNamesGoesHome() {
        signIn(1)
        startOn(R.id.home)
    }

    @Test
    fun signedInUserWithoutPostcodeAtADeliveryRestaurantEntersOneFirst() {
        signIn(1)
        // With the postcode skip flag cleared, the same user who otherwise goes home is sent to
        // the postcode screen.
        preferences.isPostcodeSkipped = false
        startOn(R.id.postcode)
    }

    @Test
    fun signedInUserWithBlankNameEditsProfileFirst() {
        signIn(2)
        startOn(R.id.profile_edit)
        // The editor learns it was opened from the splash through the isFromSplash argument on its
        // back-stack entry.
        assertEquals(true, navHost().navController.currentBackStackEntry!!.arguments!!.getBoolean("isFromSplash"))
    }

    @Test
    fun newInstallIsWelcomedFirst() {
        startOn(R.id.welcome)
    }

    @Test
    fun changedThemeIsAppliedAndTheAppRestarts() {
        preferences.isWelcomed = true
        // A theme on the stub restaurant that differs from the running one is applied, and
        // MainActivity is relaunched with its task cleared.
        restaurant().addProperty("android_theme", "theme3")
        startOn(R.id.login)
        assertEquals("theme3", Application.currentTheme)
        // nextStartedActivity removes the intent it returns, so the null check after the second
        // start sees only what that start launched.
        val restart = shadowOf(activity()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // Started again with the stored theme, the app does not restart.
        activity().finish()
        // The stored theme now matches the restaurant's, so this start finds no change and
        // restarts nothing.
        startOn(R.id.login)
        assertNull(shadowOf(activity()).nextStartedActivity)
        assertEquals("theme3", preferences.currentTheme)
    }

    @Test
    fun settingsReferralsAndRewardsAreStored() {
        // The user request fails, so the splash screen stays to observe both results.
        signIn(1)
        // With the only stub user gone, the user request fails and the splash stays, while the
        // settings, referral and reward results are still stored.
        backend.state.getAsJsonArray("users").remove(0)
        launch()
        waitUntil { preferences.rewardPoint != null && preferences.referral != null }
        assertEquals(R.id.splash, destination())
        assertEquals("yes", preferences.siteSettings!!.wallet_available)
        assertEquals("yes", preferences.referral!!.referral_option)
    }

    @Test
    fun newerAppVersionAsksForUpdateAndStoresTheShownGallery() {
        preferences.isWelcomed = true
        val gallery = backend.state.getAsJsonArray("gallery")[0].asJsonObject
        // With the version at 1.7 and video off, the test expects the update screen and the
        // gallery stored as shown, so Show for the gallery and Hide for video.
        gallery.addProperty("android_restaurant_app_version", 1.7)
        gallery.addProperty("gallery_video_visible", false)
        startOn(R.id.update_app)
        assertEquals(listOf(false, false), preferences.gallery.map { it.isVideo })
        assertEquals("Show", preferences.buttonStates!!.gallery)
        assertEquals("Hide", preferences.buttonStates!!.video)
    }

    @Test
    fun maintenanceFlagOpensMaintenanceInsteadOfLoadingTheRestaurant() {
        backend.state.getAsJsonObject("remote_config").add("is_in_maintenance", JsonPrimitive(true))
        startOn(R.id.maintenance)
        // Maintenance is checked before the restaurant loads, so not one GET /restaurants request
        // may appear.
        assertFalse(backend.requests.any { it.startsWith("GET /restaurants") })
    }

    @Test
    fun failedRestaurantRequestGoesOnWithTheCachedRestaurant() {
        preferences.isWelcomed = true
        // The first start stores the restaurant; after the stub loses it, the second start must
        // still reach login from that stored copy.
        startOn(R.id.login)
        activity().finish()
        backend.state.getAsJsonArray("restaurants").remove(0)
        startOn(R.id.login)
    }

    @Test
    fun offlineStartWithoutCacheOpensNoInternetAndRetryGoesOn() {
        preferences.isWelcomed = true
        backend.offline = true
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        @Suppress("DEPRECATION")
        val network = manager.activeNetworkInfo
        // No active network, an offline stub and no stored restaurant together lead to
        // NoInternetActivity.
        shadowOf(manager).setActiveNetworkInfo(null)
        launch()
        var started: Intent? = null
        waitUntil {
            // The intent is held once seen, because nextStartedActivity returns each intent a
            // single time.
            started = started ?: shadowOf(activity()).nextStartedActivity
            started?.component?.className == NoInternetActivity::class.java.name
        }
        assertEquals(R.id.splash, destination())

        // Back online, Retry closes the screen and the start-up goes on from the restaurant.
        backend.offline = false
        shadowOf(manager).setActiveNetworkInfo(network)
        val noInternet = Robolectric.buildActivity(NoInternetActivity::class.java, started).setup().get()
        noInternet.findViewById<View>(R.id.btnRefresh).performClick()
        assertTrue(noInternet.isFinishing)
        // The finishing screen's result code is handed to MainActivity by hand, which lets
        // start-up go on to login.
        shadowOf(activity()).receiveResult(started, shadowOf(noInternet).resultCode, null)
        waitUntil { destination() == R.id.login }
    }
}
