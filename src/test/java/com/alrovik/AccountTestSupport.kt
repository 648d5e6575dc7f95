package com.alrovik

import android.content.Intent
import android.view.View
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.ui.base.Application
import com.google.gson.Gson
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the app as a guest (splash routes to login), from where the account screens are opened. */
abstract class AccountTestSupport : AppTestSupport() {
    /**
     * With the restaurant cached as on an earlier run, so no theme change restarts the app, unless
     * the server now gives [serverTheme].
     */
    fun startAtLogin(serverTheme: String? = null) {
        preferences.saveCurrentRestaurant(Gson().fromJson(restaurant(), BusinessRestaurant::class.java))
        Application.currentTheme = restaurant().get("android_theme").asString
        // Changed only after the cache and currentTheme are set, so the app finds the server's
        // theme differs from the one it started in.
        serverTheme?.let { restaurant().addProperty("android_theme", it) }
        preferences.isWelcomed = true
        launch()
        waitUntil { destination() == R.id.login }
    }

    fun tap(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        // Idles the main looper once, so the click's work runs before the test checks anything.
        waitUntil { true }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun startedIntent(): Intent? = shadowOf(activity()).nextStartedActivity
}
