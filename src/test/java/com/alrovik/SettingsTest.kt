/*
 * Drives the settings tab from the login start, as a guest or after signIn(1). Rows are tapped and
 * the test waits for the destination, and a back press rebuilds settings so a sign-in made
 * meanwhile shows. The logout and delete-account confirmations must not be cancellable, and the
 * tests check what each confirmation clears locally and which requests reach the stub.
 */
package com.alrovik

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.alrovik.data.model.CartItem
import com.alrovik.ui.base.Application
import com.alrovik.ui.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AccountTestSupport() {
    /** Taps the bottom bar's settings item and returns the settings screen's view. */
    private fun openSettings(): View {
        activity().findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.settings
        return waitForDestination(R.id.settings).requireView()
    }

    /** Back from the screen on top (login, as after signing in there) to settings, rebuilt. */
    private fun backToSettings(): View {
        activity().onBackPressedDispatcher.onBackPressed()
        return waitForDestination(R.id.settings).requireView()
    }

    /**
     * signIn after the start only writes preferences, which settings reads when it is built.
     */
    private fun signedInSettings(): View {
        startAtLogin()
        signIn(1)
        return openSettings()
    }

    private fun tapAndWait(view: View, row: Int, destination: Int) {
        tap(view, row)
        // tap idles the looper once; the wait covers navigation that happens later.
        waitUntil { destination() == destination }
    }

    /** Taps [row] and returns the confirmation dialog it opens. */
    private fun confirmation(view: View, row: Int): Dialog {
        tap(view, row)
        // The latest dialog is the one just opened, and it must not be cancellable.
        return ShadowDialog.getLatestDialog().also { assertFalse(shadowOf(it).isCancelable) }
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun notificationsAskAGuestToLogIn() {
        startAtLogin()
        // As a guest the row leads to login; after signIn the rebuilt row opens notifications.
        tapAndWait(openSettings(), R.id.llNotifications, R.id.login)
        signIn(1)
        tapAndWait(backToSettings(), R.id.llNotifications, R.id.notification)
    }

    @Test
    fun helpOpensOnceUntilTheScreenIsRebuilt() {
        startAtLogin()
        tapAndWait(openSettings(), R.id.llHelp, R.id.login)
        signIn(1)
        val view = backToSettings()
        tapAndWait(view, R.id.llHelp, R.id.main_help)
        // A second tap on the same view leaves the row disabled; only a rebuilt screen enables it
        // again.
        tap(view, R.id.llHelp)
        assertFalse(view.findViewById<View>(R.id.llHelp).isEnabled)
        tapAndWait(backToSettings(), R.id.llHelp, R.id.main_help)
    }

    @Test
    fun aboutOpens() {
        startAtLogin()
        tapAndWait(openSettings(), R.id.llAbout, R.id.about)
    }

    @Test
    fun feedbackOpensWhenSignedIn() {
        tapAndWait(signedInSettings(), R.id.llFeedback, R.id.feedback)
    }

    @Test
    fun logoutAsksThenClearsTheUserAndRestartsAtLogin() {
        val view = signedInSettings()
        val cancelled = confirmation(view, R.id.llLogout)
        assertEquals("Are you sure you want to logout?", cancelled.text(R.id.tvInfo))
        cancelled.findViewById<View>(R.id.tvCancel).performClick()
        assertFalse(cancelled.isShowing)
        assertNotNull(preferences.loggedInUserDetails)

        preferences.putString("check_basket", "yes")
        val cart = Application.appDatabase!!.cartDao()!!
        // Room refuses queries on the main thread by default, so the insert runs on a worker
        // thread that is joined.
        Thread { cart.insert(CartItem(menu_id = 101, restaurant_id = 1, quantity = 1)) }.apply { start(); join() }
        confirmation(view, R.id.llLogout).findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("Logout successfully", toast())
        assertNull(preferences.loggedInUserDetails)
        assertNull(preferences.getString("check_basket", null))
        // items starts at -1, so the wait passes only once a count of zero has been read.
        waitUntil { var items = -1; Thread { items = cart.getItems().size }.apply { start(); join() }; items == 0 }
        // Logout restarts MainActivity, and a new launch lands on login.
        assertEquals(MainActivity::class.java.name, startedIntent()!!.component!!.className)
        launch()
        waitUntil { destination() == R.id.login }
    }

    @Test
    fun deleteAccountDeletesTheCartThenTheAccountAndSignsOut() {
        // One cart row each for users 1 and 2; only user 1's is deleted, leaving one.
        backend.state.add("carts", JsonParser.parseString("""[{"user_id":1,"menu_id":3},{"user_id":2,"menu_id":3}]"""))
        val dialog = confirmation(signedInSettings(), R.id.llDeleteAccount)
        assertEquals("Are you sure you want to delete your account?", dialog.text(R.id.tvInfo))
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        waitUntil { preferences.loggedInUserDetails == null }
        // The cart must be deleted before the account.
        assertEquals(listOf("DELETE /users/1/cart", "DELETE /users/1"), backend.requests.filter { it.startsWith("DELETE") })
        assertNull(backend.user("1"))
        assertEquals(1, backend.state.getAsJsonArray("carts").size())
    }

    @Test
    fun aFailedDeleteShowsTheMessageAndKeepsTheSession() {
        val view = signedInSettings()
        // Removing the stub's first user makes the delete fail, so the session and the settings
        // screen stay.
        backend.state.getAsJsonArray("users").remove(0)
        confirmation(view, R.id.llDeleteAccount).findViewById<View>(R.id.tvConfirm).performClick()
        waitUntil { toast() == "User not found" }
        assertEquals(1, preferences.loggedInUserDetails!!.id)
        assertEquals(R.id.settings, destination())
    }

    @Test
    fun showsTheVersionAndHidesAccountRowsFromAGuest() {
        startAtLogin()
        val view = openSettings()
        // A guest sees only these texts: the account rows are hidden and the version line is
        // shown.
        assertEquals(listOf("Settings", "Notifications", "Help", "About us", "App Version 1.6"), texts(view))
        tapAndWait(view, R.id.llNotifications, R.id.login)
        signIn(1)
        assertTrue(texts(backToSettings()).containsAll(listOf("Feedback", "Logout", "Delete account")))
    }

    @Test
    fun theme3UsesItsOwnLayout() {
        startAtLogin("theme3")
        val view = openSettings()
        // In theme3 the logout divider is hidden for a guest and shown once signed in.
        assertEquals(View.GONE, view.findViewById<View>(R.id.viewLogout).visibility)
        tapAndWait(view, R.id.llNotifications, R.id.login)
        signIn(1)
        assertEquals(View.VISIBLE, backToSettings().findViewById<View>(R.id.viewLogout).visibility)
    }
}
