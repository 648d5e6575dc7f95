/*
 * Drives the home screen through the HomeSupport helpers and the test backend, one behaviour per
 * test. Each test seeds backend state, the restaurant or preferences first, because openHome
 * starts the app and the first loads read that state. It then reads views by id, and uses
 * waitUntil wherever the screen fills in asynchronously. Some tests set a shorter screen so that
 * scrolling matters, and some change the theme, which makes home inflate a different layout
 * binding.
 */
package com.alrovik.home

import android.content.Intent
import android.os.Bundle
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R
import com.alrovik.data.model.Referral
import com.alrovik.databinding.FragmentHomeFoodgoBinding
import com.alrovik.databinding.FragmentHomeGogrubzBinding
import com.alrovik.ui.home.HomeFragment
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/** Home, part 1: the restaurant, its menu, allergens and offers; greeting, share, position. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : HomeSupport() {
    @Test
    fun restaurantMenuAndOffers() {
        openHome()
        assertEquals("Alrovik Kitchen", text(R.id.tvRestaurant))
        assertEquals(listOf("Recommended", "Starters", "Mains", "Desserts"), texts(view(R.id.rvMenuCategory)))
        val menu = menuTexts()
        assertEquals(listOf("Halal", "Vegetarian", "Nuts", "Gluten"), menu.take(4))
        assertTrue(menu.containsAll(listOf("Recommended", "Starters", "Onion Bhaji", "Mains", "Lamb Biryani", "Desserts")))
        waitUntil { "Earn loyalty points" in texts(view(R.id.llOffers)) } // offers come in their own request
    }

    @Test
    fun restaurantInTheme2() {
        openHome("theme2")
        // The theme2 layout names its restaurant title tvRestaurants rather than tvRestaurant.
        assertTrue(home.viewDataBinding is FragmentHomeGogrubzBinding)
        assertEquals("Alrovik Kitchen", text(R.id.tvRestaurants))
    }

    @Test
    fun restaurantInTheme3() {
        openHome("theme3")
        assertTrue(home.viewDataBinding is FragmentHomeFoodgoBinding)
        assertEquals("Alrovik Kitchen", text(R.id.tvRestaurant))
        assertTrue(shown(R.id.cvUserImage))
    }

    @Test
    fun closedRestaurant() {
        // openHome is not used here because it waits for the home destination and its menu, and a
        // closed restaurant sends the app to resclose instead.
        restaurant().addProperty("status", false)
        signIn()
        launch()
        waitUntil { destination() == R.id.resclose }
        assertEquals("Unfortunately, Alrovik Kitchen is currently closed", args().getString("message"))
        assertTrue(args().getBoolean("shouldGoBack"))
        // Back on home, the screen is built again and closes again: its tabs are disabled.
        var homeView: View? = null
        // This is registered before popping so that it captures the view of the HomeFragment
        // rebuilt on return; passing false watches only the nav host's direct child fragments.
        navHost().childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                if (f is HomeFragment) homeView = v
            }
        }, false)
        navHost().navController.popBackStack()
        // Both conditions are needed: the app redirects to resclose again, and the rebuilt home
        // view must already have been captured.
        waitUntil { destination() == R.id.resclose && homeView != null }
        assertTrue(listOf(R.id.llCustomDelivery, R.id.llCustomPickup).none { homeView!!.findViewById<View>(it).isEnabled })
    }

    @Test
    fun deliveryFirstThenPickupMenu() {
        // The ready check waits out the first load. The delivery menu lacks Paneer Tikka, which
        // the pickup menu has, and the pickup menu lacks Mango Kulfi.
        openHome(ready = { "Onion Bhaji" in menuTexts() && "Paneer Tikka" !in menuTexts() })
        assertEquals("45 Min", text(R.id.tvCustomSubDelivery))
        // The selected tab shows white text; after switching to pickup, the delivery tab's text
        // turns black.
        assertEquals(Color.WHITE, view<TextView>(R.id.tvCustomDelivery).currentTextColor)
        click(R.id.llTopCustomPickup)
        waitUntil { "Paneer Tikka" in menuTexts() && "Mango Kulfi" !in menuTexts() }
        assertEquals("20 Min", text(R.id.tvCustomSubPickup))
        assertEquals(Color.WHITE, view<TextView>(R.id.tvCustomPickup).currentTextColor)
        assertEquals(Color.BLACK, view<TextView>(R.id.tvCustomDelivery).currentTextColor)
    }

    @Test
    fun noDeliverySlotsTodayPicksPickup() {
        // This empties today's delivery slots for the first restaurant before launch, so home
        // falls back to pickup and disables the delivery tab.
        backend.state.getAsJsonArray("time_slots")[0].asJsonObject.add("delivery", JsonArray())
        openHome(ready = { "Paneer Tikka" in menuTexts() && "Mango Kulfi" !in menuTexts() })
        assertEquals(Color.WHITE, view<TextView>(R.id.tvCustomPickup).currentTextColor)
        assertFalse(view<View>(R.id.llCustomDelivery).isEnabled)
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp")
    fun categoryTapAndScrollHighlight() {
        openHome(ready = { "Halal" in menuTexts() })
        val strip = view<RecyclerView>(R.id.rvMenuCategory)
        // clickText climbs to the clickable ancestor of the chip, and advance lets the smooth
        // scroll finish. menuTexts reads only laid-out rows, so the top allergen row is gone once
        // Desserts is in view.
        clickText(strip, "Desserts")
        advance(3000)
        assertTrue("Desserts" in menuTexts())
        assertFalse("Halal" in menuTexts())
        // Rows: allergens, caution, Recommended, its item, Starters, 2 items, then Mains (7).
        (view<RecyclerView>(R.id.rvMenu).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(7, 0)
        // Scrolling the list itself must move the selection in the category strip to the section
        // now at the top.
        waitUntil { (0 until strip.childCount).any { (strip.getChildAt(it) as TextView).run { text == "Mains" && isSelected } } }
    }

    @Test
    fun searchAcrossSections() {
        openHome()
        // Upper-case "SAM" still finds Vegetable Samosa, so matching ignores case.
        view<EditText>(R.id.etSearch).setText("SAM")
        waitUntil { "Vegetable Samosa" in menuTexts() && "Onion Bhaji" !in menuTexts() }
        view<EditText>(R.id.etSearch).setText("zzz")
        waitUntil { view<View>(R.id.llNoData).visibility == View.VISIBLE }
        // Closing the search restores every section and hides the no-data view again.
        click(R.id.ivCloseMenu)
        waitUntil { menuTexts().containsAll(listOf("Onion Bhaji", "Lamb Biryani", "Mango Kulfi")) }
        assertEquals(View.GONE, view<View>(R.id.llNoData).visibility)
    }

    @Test
    fun allergensMoreAndLess() {
        // With eight allergens, home shows six plus a More chip. Expanding lists all eight, so
        // indices 6 to 8 are Crustaceans, Molluscs and Less.
        restaurant().add("allergies", JsonParser.parseString(
            """["Halal","Vegan","Vegetarian","Nuts","Gluten","Dairy","Crustaceans","Molluscs"]""").asJsonArray)
        openHome(ready = { "More" in menuTexts() })
        assertEquals(listOf("Halal", "Vegan", "Vegetarian", "Nuts", "Gluten", "Dairy", "More"), menuTexts().take(7))
        clickText(view(R.id.rvMenu), "More")
        waitUntil { "Molluscs" in menuTexts() }
        assertEquals(listOf("Crustaceans", "Molluscs", "Less"), menuTexts().subList(6, 9))
        clickText(view(R.id.rvMenu), "Less")
        waitUntil { "More" in menuTexts() && "Molluscs" !in menuTexts() }
    }

    @Test
    fun offersAndRecommendAFriend() {
        // Day offers are matched by weekday name, so the names are built in the default locale.
        val (today, tomorrow) = (0L..1L).map { LocalDate.now().plusDays(it).dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault()) }
        val offers = backend.state.getAsJsonArray("offers")[0].asJsonObject
        // An offer for another day, or out of its dates, listed first leaves the valid ones after it shown.
        offers.add("day_offers", JsonParser.parseString(
            """[{"day":"$tomorrow","status":false,"day_offer_type":"1","offer_amount":"7","purchase_price":15},
            {"day":"$today","status":false,"day_offer_type":"1","offer_amount":"5","purchase_price":15,"delivery_type":true}]""").asJsonArray)
        // This rebuilds the offers list with an offer that expired in 2020 placed before the
        // seeded ones.
        offers.add("offers", JsonArray().apply {
            add(JsonParser.parseString("""{"offer_from":"2020-01-01","offer_to":"2020-12-31","normal":"y","normal_percentage":50,"normal_price":5}"""))
            addAll(offers.getAsJsonArray("offers"))
        })
        // Saved by an earlier start (splash asks for it while it moves on, so it may come too late for this one).
        preferences.saveReferral(Referral("yes", "50"))
        // rows binds every adapter item, including cards off screen, so four means all the cards
        // are ready.
        openHome(ready = { rows(R.id.rvOffers).size == 4 })
        val cards = rows(R.id.rvOffers)
        // The first text of each card is its title. Only today's day offer at 5 shows; tomorrow's
        // offer at 7 and the 2020 offer at 50 do not.
        assertEquals(listOf("Earn loyalty points", "Recommend a friend", "Earn 5% OFF on your next purchase",
            "Get 10% OFF  on your next purchase"), cards.map { it[0] })
        assertTrue(cards[1][1].startsWith("Receive 50 reward points"))
        assertTrue(cards[3][1].endsWith("Valid till 31-12-2099"))
        clickText(view(R.id.rvOffers), "Recommend a friend")
        waitUntil { destination() == R.id.rewards }
    }

    @Test
    fun greetingOpensProfileEdit() {
        openHome()
        // The greeting uses the first name of seeded user 1, who openHome signs in by default.
        assertEquals("Hi, Mira", text(R.id.tvUserName))
        click(R.id.tvUserName)
        waitUntil { destination() == R.id.profile_edit }
    }

    @Test
    fun guestGreetingOpensLogin() {
        openHome(user = null)
        // A guest gets the generic greeting, and tapping it leads to login rather than profile
        // edit.
        assertEquals("Hi, User", text(R.id.tvUserName))
        click(R.id.tvUserName)
        waitUntil { destination() == R.id.login }
    }

    @Test
    fun shareAppLinks() {
        openHome()
        click(R.id.ivShare)
        // The share tap starts a chooser; the actual send intent and its text sit in EXTRA_INTENT.
        val chooser = shadowOf(activity()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Checkout Alrovik App."))
        assertTrue("play.google.com" in text && "apps.apple.com" in text)
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp")
    fun menuKeepsPosition() {
        openHome()
        // The layout manager is re-read on each call because the view is rebuilt after returning
        // from profile edit.
        val menu = { view<RecyclerView>(R.id.rvMenu).layoutManager as LinearLayoutManager }
        menu().scrollToPositionWithOffset(4, 0)
        waitUntil { menu().findFirstVisibleItemPosition() == 4 }
        click(R.id.tvUserName)
        waitUntil { destination() == R.id.profile_edit }
        navHost().navController.popBackStack()
        // home is looked up again so that view() reads the fragment now shown.
        home = waitForDestination(R.id.home) as HomeFragment
        // Row 4 is Starters: the allergens, caution, Recommended and its item come before it. The
        // wait passes only when that row is back at the top.
        waitUntil { "Starters" in menuTexts() && menu().findFirstVisibleItemPosition() == 4 }
    }
}
