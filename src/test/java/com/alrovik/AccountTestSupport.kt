package com.alrovik

import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.alrovik.data.model.BusinessRestaurant
import com.google.gson.Gson
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the app as a guest (splash routes to login), from where the account screens are opened. */
abstract class AccountTestSupport : AppTestSupport() {
    /**
     * Android grants the manifest's (normal) permissions at install and creates its content
     * providers (the Facebook SDK starts in one) before the app runs; Robolectric does neither.
     */
    @Before
    fun setUpAsTheHostDoes() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions.orEmpty())
        info.providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /**
     * With the restaurant cached as on an earlier run, so no theme change restarts the app, unless
     * the server now gives [serverTheme].
     */
    fun startAtLogin(serverTheme: String? = null) {
        preferences.saveCurrentRestaurant(Gson().fromJson(restaurant(), BusinessRestaurant::class.java))
        serverTheme?.let { restaurant().addProperty("android_theme", it) }
        preferences.isWelcomed = true
        launch()
        waitUntil { destination() == R.id.login }
    }

    fun tap(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        waitUntil { true }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun startedIntent(): Intent? = shadowOf(activity()).nextStartedActivity
}
