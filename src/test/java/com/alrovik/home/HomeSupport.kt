package com.alrovik.home

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.AppTestSupport
import com.alrovik.R
import com.alrovik.data.model.CartItem
import com.alrovik.ui.base.Application
import com.alrovik.ui.home.HomeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Opens the home screen as a user reaches it and reads what it shows. A tall screen lays out every row. */
@Config(qualifiers = "w400dp-h2400dp")
abstract class HomeSupport : AppTestSupport() {
    lateinit var home: HomeFragment

    /** Starts the app with the restaurant in [theme], signed in as [user] (a guest skips login), and waits for the menu. */
    fun openHome(theme: String = "theme1", user: Int? = 1, ready: () -> Boolean = { "Onion Bhaji" in menuTexts() }) {
        restaurant().addProperty("android_theme", theme)
        // A guest is only marked welcomed and still lands on login, so the test goes from there to
        // home itself below.
        if (user != null) signIn(user) else preferences.isWelcomed = true
        launch()
        if (user == null) {
            waitUntil { destination() == R.id.login }
            navHost().navController.navigate(R.id.home)
        }
        home = waitForDestination(R.id.home) as HomeFragment
        waitUntil { ready() }
        settle()
    }

    /** Home loads its menu more than once; this waits until no request has reached the backend for a while. */
    private fun settle() {
        // -1 matches no count, so the first check always records the current size and starts the
        // quiet timer from then.
        var sent = -1
        var quietSince = 0L
        waitUntil {
            if (backend.requests.size != sent) {
                sent = backend.requests.size
                quietSince = System.currentTimeMillis()
            }
            // True once 300 ms pass with no new request. With requests at 0 ms and 100 ms, this
            // first holds at 400 ms.
            System.currentTimeMillis() - quietSince >= 300
        }
    }

    fun <T : View> view(id: Int): T = home.requireView().findViewById(id)

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun menuTexts(): List<String> = texts(view<RecyclerView>(R.id.rvMenu))

    fun click(id: Int) = view<View>(id).performClick()

    /** The texts of the menu row showing [name]. */
    fun rowTexts(name: String): List<String> {
        val list = view<RecyclerView>(R.id.rvMenu)
        // Only rows laid out on screen count, so a row scrolled away gives an empty list. That is
        // why this class asks for a tall screen.
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }.firstOrNull { name in it }.orEmpty()
    }

    /** Every row of the list [id], each bound on its own (also the rows off screen). */
    fun rows(id: Int): List<List<String>> {
        val list = view<RecyclerView>(id)
        val adapter = list.adapter ?: return emptyList()
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            texts(holder.itemView)
        }
    }

    fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    /** Taps the menu row showing [name] (or a view in it, [child]). */
    fun tapRow(name: String, child: Int? = null) {
        val list = view<RecyclerView>(R.id.rvMenu)
        // Throws NoSuchElementException when no row on screen shows the name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { texts(it).contains(name) }
        (if (child == null) row else row.findViewById(child)).performClick()
    }

    /** Clicks the tappable view that shows [text] inside [parent]. */
    fun clickText(parent: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // The whole text must equal [text]. When no view matches, this throws.
        var v = find(parent)!!
        // Climbs to the nearest ancestor with a click listener. It fails if none is found before
        // the root.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** Lets animations and timers of [ms] run (smooth scrolls, app bar). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun args(): Bundle = navHost().navController.currentBackStackEntry!!.arguments!!

    /**
     * The database is called on the IO dispatcher, and the test blocks until the call returns.
     */
    fun cart(): List<CartItem> = runBlocking(Dispatchers.IO) { Application.appDatabase!!.cartDao()!!.getItems() }

    fun addToCart(vararg items: CartItem) = runBlocking(Dispatchers.IO) { items.forEach(Application.appDatabase!!.cartDao()!!::insert) }
}
