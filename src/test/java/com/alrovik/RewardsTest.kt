/*
 * Opens the rewards screen from the profile menu for user 1 with a chosen points total and a saved
 * referral setting, then checks the points text and progress, the referral code, and where each
 * link or share button leads, reading started intents from the activity's shadow. Bundle.strings
 * collects every string in a bundle, nested bundles included, so an intent's extras can be
 * searched for the share message.
 */
package com.alrovik

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.data.model.Referral
import com.facebook.FacebookActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardsTest : AccountTestSupport() {
    /**
     * Every share text must start with this; more text may follow.
     */
    private val message = "Signup with my referral code MIRA50"

    /** Signs in user 1 with [points] and opens rewards from the profile's menu (shown with a referral programme). */
    private fun openRewards(points: Int = 40, started: Boolean = false): View {
        // Set on the stub before signIn, which copies the stub user into preferences, so both hold
        // the points.
        backend.user("1")!!.addProperty("total_earn_point", points)
        preferences.saveReferral(Referral("yes", "50"))
        // With started the running app is reused instead of launched again.
        if (!started) startAtLogin()
        signIn(1)
        // Setting the selected item navigates as a tap on the bar would.
        activity().findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.profile
        val menu = waitForDestination(R.id.profile).requireView().findViewById<RecyclerView>(R.id.rvProfile)
        // Rereads the children on each call, since the rows are recreated after layout.
        val rewards = { (0 until menu.childCount).map { menu.getChildAt(it) }.firstOrNull { row ->
            row.findViewById<TextView>(R.id.tvProfileMenuTitle).text.toString() == "Rewards" } }
        waitUntil {
            // Lays the list out on each poll so its rows exist once the menu is built.
            menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            menu.layout(0, 0, 1080, menu.measuredHeight)
            rewards() != null
        }
        rewards()!!.performClick()
        return waitForDestination(R.id.rewards).requireView()
    }

    private fun Bundle.strings(): List<String> = keySet().flatMap {
        when (val value = get(it)) {
            is String -> listOf(value)
            is Bundle -> value.strings()
            else -> emptyList()
        }
    }

    @Test
    fun showsTheCodeAndThePointsTowardsTheGoal() {
        // 40 points against a goal of 100: 60 more are needed and the bar shows 40.
        var view = openRewards(40)
        assertEquals(listOf("Use code: MIRA50", "You have 40 points", "Earn 60 points more to get 10% off"),
            texts(view).filter { it.contains("code:") || it.contains("points") })
        assertEquals(40, view.findViewById<ProgressBar>(R.id.pbPoints).progress)

        activity().onBackPressedDispatcher.onBackPressed()
        // 150 points pass the goal of 100, so the bar stops at 100 and the redemption line
        // replaces the points-needed text.
        view = openRewards(150, started = true)
        assertTrue(texts(view).containsAll(listOf("You have 150 points", "Get 10% off on loyalty points redemption")))
        assertEquals(100, view.findViewById<ProgressBar>(R.id.pbPoints).progress)
    }

    @Test
    fun referralHistoryOpens() {
        tap(openRewards(), R.id.llReferralHistory)
        assertEquals(R.id.rewards_history, destination())
    }

    @Test
    fun websiteOpensInTheBrowser() {
        tap(openRewards(), R.id.tvWebsite)
        val intent = startedIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity().getString(R.string.complete_website), intent.dataString)
    }

    @Test
    fun facebookShareCarriesTheReferralMessage() {
        tap(openRewards(), R.id.fabFacebook)
        val intent = startedIntent()!!
        assertEquals(FacebookActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.extras!!.strings().any { it.startsWith(message) })
    }

    @Test
    fun whatsappShareNeedsWhatsapp() {
        val view = openRewards()
        // With activity checks on, starting an intent no installed activity handles fails, so the
        // app shows the not-installed toast.
        shadowOf(activity().application).checkActivities(true)
        tap(view, R.id.fabWhatsapp)
        assertEquals("WhatsApp is not installed.", toast())

        val whatsapp = ComponentName("com.whatsapp", "com.whatsapp.ShareActivity")
        shadowOf(activity().packageManager).apply {
            addActivityIfNotPresent(whatsapp)
            // A filter for ACTION_SEND of text/plain lets the share aimed at that package resolve.
            addIntentFilterForActivity(whatsapp, IntentFilter(Intent.ACTION_SEND).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("text/plain")
            })
        }
        tap(view, R.id.fabWhatsapp)
        val intent = startedIntent()!!
        assertEquals("com.whatsapp", intent.`package`)
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(message))
    }

    @Test
    fun shareOffersAChooser() {
        tap(openRewards(), R.id.fabShare)
        val intent = startedIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, intent.action)
        assertEquals("Share using", intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
        @Suppress("DEPRECATION")
        val shared = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(message))
    }

    @Test
    fun howReferralWorksOpensTheWebview() {
        tap(openRewards(), R.id.llHowReferralWorks)
        assertEquals(R.id.webview, destination())
        // The link is passed to the webview as its url argument.
        assertEquals("https://www.app.example/users/referralWorks",
            navHost().navController.currentBackStackEntry!!.arguments!!.getString("url"))
    }
}
