/*
 * Exercises the profile tab against the stub backend. startOnLogin stores a restaurant theme and
 * lands on login, openProfile signs in and waits for the name and menu, and helpers read views of
 * the shown fragment, lay out the menu list so its rows exist, answer the camera permission and
 * feed a picture result back. The tests cover the guest redirect, summary and completion, the menu
 * entries and the settings that hide some of them, picture upload from gallery or camera, removal,
 * a failing request, offline recovery and the theme layouts.
 */
package com.alrovik

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.ui.base.Application
import com.alrovik.ui.nointernet.NoInternetActivity
import com.google.gson.Gson
import com.google.gson.JsonNull
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTestSupport() {
    /**
     * Bytes served from the content resolver as the chosen picture and compared byte for byte with
     * what the stub stores.
     */
    private val png = Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    /** A returning guest of a restaurant in [theme] (what Application reads at start): the app opens on login. */
    private fun startOnLogin(theme: String = "theme1") = run {
        // The theme goes into the stub's restaurant first, so the cached copy made from it on the
        // next line carries the same theme.
        restaurant().addProperty("android_theme", theme)
        preferences.saveCurrentRestaurant(Gson().fromJson(restaurant(), BusinessRestaurant::class.java))
        Application.currentTheme = theme
        preferences.isWelcomed = true
        // Returns the scenario so the offline test can drive its lifecycle.
        launch().also { waitUntil { destination() == R.id.login } }
    }

    private fun tapProfileTab() = activity().findViewById<View>(R.id.profile).performClick()

    /** Signs [userId] in, opens Profile from the bottom bar and waits for the user's details. */
    private fun openProfile(userId: Int = 1) {
        signIn(userId)
        tapProfileTab()
        waitForDestination(R.id.profile)
        // Waiting for both the greeting and a non-empty menu means the user request and the menu
        // build have finished before anything is asserted.
        waitUntil { text(R.id.tvUserProfilename).startsWith("Hi") && menuTitles().isNotEmpty() }
    }

    /**
     * The primary navigation fragment is the destination on screen; the cast to T is unchecked, so
     * a wrong type fails where the result is used.
     */
    private fun <T : View> view(id: Int): T = navHost().childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun menuRows(): List<View> {
        val list = view<RecyclerView>(R.id.rvProfile)
        // RecyclerView creates no rows until measured and laid out; an exact 1080 width and
        // unspecified height let every row be created, so childCount covers the whole menu.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun menuTitles() = menuRows().map { it.findViewById<TextView>(R.id.tvProfileMenuTitle).text.toString() }

    private fun chooseInDialog(item: String) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // first throws when no item has that text, which fails the test.
        val at = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        // Clicking with a freshly made row view fires the dialog's item listener as a tap would.
        list.performItemClick(list.adapter.getView(at, null, list), at, list.adapter.getItemId(at))
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * createdFromResId equal to the placeholder resource means no downloaded picture is shown.
     */
    private fun isPlaceholder() =
        shadowOf(view<ImageView>(R.id.ivUserImage).drawable).createdFromResId == R.drawable.user_profile_image_placeholder

    /** Gives user [id] a stored picture on the stub. */
    private fun giveImage(id: Int) {
        // Pictures are stored base64 under "user-<id>-1", and image_url points at that stub path,
        // so loading the profile requests GET /images/user-<id>-1.
        backend.state.getAsJsonObject("images").addProperty("user-$id-1", Base64.getEncoder().encodeToString(png))
        backend.user("$id")!!.addProperty("image_url", backend.url + "images/user-$id-1")
    }

    private fun answerPermission(result: Int) {
        val request = shadowOf(activity()).lastRequestedPermission
        // Camera must be the only permission requested.
        assertArrayEquals(arrayOf(CAMERA), request.requestedPermissions)
        // Granting makes later checks pass; a denial with rationale enabled looks like one the
        // user can still reconsider.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity().application).grantPermissions(CAMERA)
        else shadowOf(activity().packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        // The result is handed straight to the activity, since no system dialog appears in
        // Robolectric.
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        // Idles the main looper once so work posted by the result handler runs.
        waitUntil { true }
    }

    /** The picked or taken picture ([request] to the stub's result) reaches the stub and comes back as the avatar. */
    private fun deliverPicture(request: Intent, picture: Uri, result: Intent?) {
        // Registering the stream lets the app read the picture from that uri.
        shadowOf(activity().contentResolver).registerInputStream(picture, png.inputStream())
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, result)
        waitUntil { toast() == "Profile updated successfully" }
        // The stub stores the upload as user-1-1, so this helper assumes user 1.
        assertArrayEquals(png, Base64.getDecoder().decode(backend.state.getAsJsonObject("images").get("user-1-1").asString))
        // After the upload the avatar is fetched again from the stub.
        waitUntil { "GET /images/user-1-1" in backend.requests }
    }

    private fun pickFromGallery() {
        view<View>(R.id.llEditProfile).performClick()
        answerPermission(PackageManager.PERMISSION_GRANTED)
        chooseInDialog("Choose from Gallery")
        // The picker is the activity started for a result, and the chosen uri returns as the
        // result's data.
        val picker = shadowOf(activity()).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.action)
        val picked = Uri.parse("content://media/picker/0/images/7")
        deliverPicture(picker, picked, Intent().setData(picked))
    }

    @Test
    fun guestIsSentToLogin() {
        startOnLogin()
        tapProfileTab()
        // The previous entry being profile shows that profile opened and then forwarded the guest
        // to login.
        waitUntil { destination() == R.id.login && navHost().navController.previousBackStackEntry?.destination?.id == R.id.profile }
    }

    @Test
    fun signedInUserSeesTheSummary() {
        startOnLogin()
        openProfile()
        assertEquals("Hi, Mira Kovac", text(R.id.tvUserProfilename))
        // The same user with a stored picture reaches 100% below, so here the picture is what is
        // missing.
        assertEquals("Profile is 80% completed", text(R.id.tvProfileCompletion))
        // The bar's progress equals the completion percentage.
        assertEquals(80, view<ProgressBar>(R.id.pbTime).progress)
        assertEquals("£12.50", text(R.id.tvCurrency))
        assertEquals("40", text(R.id.tvPoints))
        assertTrue(isPlaceholder())
    }

    @Test
    fun completeProfileOpensProfileEdit() {
        startOnLogin()
        openProfile()
        view<View>(R.id.tvCompleteProfile).performClick()
        waitUntil { destination() == R.id.profile_edit }
    }

    @Test
    fun fullProfileLoadsTheAvatarAndHidesTheCompleteLink() {
        giveImage(1)
        startOnLogin()
        openProfile()
        assertEquals("Profile is 100% completed", text(R.id.tvProfileCompletion))
        assertEquals(View.GONE, view<View>(R.id.tvCompleteProfile).visibility)
        waitUntil { "GET /images/user-1-1" in backend.requests && !isPlaceholder() }
    }

    @Test
    fun failedRequestShowsTheServersMessage() {
        startOnLogin()
        signIn(1)
        // Removes the stub's first user so the profile request fails with the server's message
        // while the local sign-in stays.
        backend.state.getAsJsonArray("users").remove(0)
        tapProfileTab()
        waitUntil { toast() == "User not found" }
        // A failure that carries a message opens no other activity, such as the no-internet
        // screen.
        assertNull(shadowOf(activity()).nextStartedActivity)
        view<View>(R.id.llEditProfile).performClick()
        // Editing the picture still works after the failure: it asks for the camera permission.
        assertArrayEquals(arrayOf(CAMERA), shadowOf(activity()).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun menuEntriesOpenTheirScreens() {
        // dine_in adds the Dine in History entry.
        restaurant().addProperty("dine_in", true)
        startOnLogin()
        openProfile()
        val entries = listOf("My Details" to R.id.profile_edit, "Order History" to R.id.order_history,
            "Dine in History" to R.id.order_history, "Reservation History" to R.id.reservation_history,
            "Address Book" to R.id.address_book, "Rewards" to R.id.rewards, "Wallet" to R.id.wallet, "Credit" to R.id.credit)
        waitUntil { menuTitles() == entries.map { it.first } }
        // Rewards is opened from this menu in RewardsTest.
        for ((title, target) in entries.filter { it.first != "Rewards" }) {
            // The menu is rebuilt when the screen comes back; a tap lands once the rebuilt rows are bound.
            waitUntil {
                // indexOf maps the title to its row position; the click is repeated on each poll
                // until the destination changes.
                if (menuTitles() == entries.map { it.first }) menuRows()[menuTitles().indexOf(title)].performClick()
                destination() == target
            }
            if (target == R.id.order_history) {
                // Both history entries share one destination and the isDineIn argument tells them
                // apart: true only for Dine in History.
                assertEquals(title == "Dine in History", navHost().navController.currentBackStackEntry!!.arguments!!.getBoolean("isDineIn"))
            }
            // Back returns to profile, which rebuilds its menu before the next entry is tapped.
            activity().onBackPressedDispatcher.onBackPressed()
            waitForDestination(R.id.profile)
        }
    }

    @Test
    fun firstStartShowsTheRestaurantsOwnEntries() {
        // Unlike startOnLogin nothing is cached, so the menu must follow the restaurant data
        // fetched at start.
        restaurant().addProperty("dine_in", true)
        preferences.isWelcomed = true
        launch()
        waitUntil { destination() == R.id.login }
        openProfile()
        waitUntil { menuTitles().containsAll(listOf("Dine in History", "Reservation History", "Credit")) }
    }

    @Test
    fun optionalMenuEntriesNeedTheirSettings() {
        // With all three set to "no" the menu loses Reservation History, Rewards and Credit while
        // Wallet stays, as the expected list below shows.
        restaurant().addProperty("restaurant_booktable", "no")
        backend.state.getAsJsonObject("referral_settings").addProperty("referral_option", "no")
        backend.state.getAsJsonObject("site_settings").addProperty("wallet_available", "no")
        startOnLogin()
        openProfile()
        waitUntil { menuTitles() == listOf("My Details", "Order History", "Address Book", "Wallet") }
    }

    @Test
    fun galleryPictureIsUploaded() {
        startOnLogin()
        openProfile()
        pickFromGallery()
    }

    @Test
    fun cameraPictureIsUploaded() {
        startOnLogin()
        openProfile()
        // With the permission already granted the tap opens the dialog directly, with no request
        // to answer.
        shadowOf(activity().application).grantPermissions(CAMERA)
        view<View>(R.id.llEditProfile).performClick()
        chooseInDialog("Take Photo")
        val camera = shadowOf(activity()).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        @Suppress("DEPRECATION")
        deliverPicture(camera, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, null)
    }

    @Test
    fun deniedPermissionOpensNoPicker() {
        startOnLogin()
        openProfile()
        view<View>(R.id.llEditProfile).performClick()
        answerPermission(PackageManager.PERMISSION_DENIED)
        waitUntil { toast() == "Permission denied" }
        // A denial shows a toast and opens no chooser dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun pictureIsRemoved() {
        giveImage(1)
        startOnLogin()
        openProfile()
        waitUntil { !isPlaceholder() }
        view<View>(R.id.llEditProfile).performClick()
        chooseInDialog("Remove profile picture")
        waitUntil { toast() == "Profile picture removed" }
        // Removal clears image_url both in the stored user and on the stub, where it becomes JSON
        // null.
        assertNull(preferences.loggedInUserDetails!!.image_url)
        assertEquals(JsonNull.INSTANCE, backend.user("1")!!.get("image_url"))
        assertTrue(isPlaceholder())
    }

    @Test
    fun offlineFailureOpensNoInternetAndComingBackFetchesAgain() {
        val scenario = startOnLogin()
        signIn(1)
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        @Suppress("DEPRECATION")
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // Both the device's network and the stub go offline, so the request fails as it would with
        // no connection.
        connectivity.setActiveNetworkInfo(null)
        backend.offline = true
        tapProfileTab()
        waitUntil { shadowOf(activity()).peekNextStartedActivity()?.component?.className == NoInternetActivity::class.java.name }
        backend.offline = false
        connectivity.setActiveNetworkInfo(network)
        // Stepping down to STARTED and back to RESUMED replays a return to the activity, after
        // which the profile is fetched again.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitUntil { text(R.id.tvUserProfilename) == "Hi, Mira Kovac" }
    }

    @Test
    fun theme2ShowsTheEmailToo() {
        startOnLogin("theme2")
        openProfile()
        assertEquals("Hi, Mira Kovac", text(R.id.tvUserProfilename))
        // theme2 also shows the email line.
        assertEquals("mira@example.com", text(R.id.tvUserProfileEmail))
        assertEquals("£12.50", text(R.id.tvCurrency))
    }

    @Test
    fun theme3UploadsAPicture() {
        startOnLogin("theme3")
        openProfile()
        pickFromGallery()
        // In theme3 the menu container becomes visible once the upload is done.
        waitUntil { view<View>(R.id.llProfileMenu).visibility == View.VISIBLE }
    }
}
