package com.alrovik

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alrovik.data.local.my_preferences.MyPreferences
import com.alrovik.stub.StubBackend
import com.alrovik.ui.main.MainActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the stub backend for each test and drives the app from its launcher activity. */
abstract class AppTestSupport {
    lateinit var backend: StubBackend
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startBackend() {
        // A fresh stub for every test, so state changed by one test never reaches the next.
        backend = StubBackend().start()
    }

    /**
     * Android grants the manifest's (normal) permissions at install and creates its content
     * providers (the Facebook SDK starts in one) before the app runs; Robolectric does neither.
     */
    @Before
    fun setUpAsTheHostDoes() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // providers is null when the manifest declares none.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    @After
    fun stopBackend() {
        // scenario stays null in a test that never launched.
        scenario?.close()
        backend.shutdown()
    }

    /**
     * A new MyPreferences on every read.
     */
    val preferences: MyPreferences
        get() = MyPreferences(ApplicationProvider.getApplicationContext())

    /**
     * An element of backend.state itself, so edits made through it change what the stub holds.
     */
    fun restaurant(): JsonObject = backend.state.getAsJsonArray("restaurants")[0].asJsonObject

    /** Stores the stub's user [id] as the signed-in user, as a login would, who skipped the postcode. */
    fun signIn(id: Int = 1) {
        // Copied before the password is removed, so the stub's own user keeps it.
        val user = backend.user(id.toString())!!.deepCopy().apply { remove("password") }
        preferences.putString("logged_in_user", user.toString())
        preferences.isWelcomed = true
        preferences.isPostcodeSkipped = true
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** Runs the main looper until [done] holds, while the app's requests reach the stub backend. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done(), so a condition that already holds passes however short the
            // timeout.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeps rather than spins, so the stub's threads get time to answer between idles.
            Thread.sleep(10)
        }
    }

    fun activity(): MainActivity {
        var activity: MainActivity? = null
        // onActivity runs the block before returning, so activity is set here.
        scenario!!.onActivity { activity = it }
        return activity!!
    }

    fun navHost(): NavHostFragment =
        activity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    fun destination(): Int? = navHost().navController.currentDestination?.id

    /** Waits until the app shows [id] and returns the shown fragment. */
    fun waitForDestination(id: Int): Fragment {
        // The destination can change before its fragment has a view, and requireView would then
        // fail.
        waitUntil { destination() == id && navHost().childFragmentManager.primaryNavigationFragment?.view != null }
        return navHost().childFragmentManager.primaryNavigationFragment!!
    }

    fun texts(view: View): List<String> = when {
        // An invisible view hides its whole subtree, so none of its texts are collected.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
