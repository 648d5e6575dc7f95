package com.alrovik.ui.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.alrovik.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import dagger.hilt.android.AndroidEntryPoint

/** Hosts the navigation graph (it starts on the splash screen) and the bottom bar. */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    private lateinit var bottomNavigationView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        // Inflated against the bar for its layout params, not attached; addView attaches it once.
        val badge = layoutInflater.inflate(
            R.layout.bottomnavigation_notification_badge, bottomNavigationView, false
        )
        bottomNavigationView.addView(badge)
        // Kept in the companion so other screens can reach it; each new activity replaces it.
        tvCartItemsCountBadge = badge.findViewById(R.id.tvNotification_Badge)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        // The bar's item ids are the graph's destination ids.
        bottomNavigationView.setOnItemSelectedListener { item ->
            navController.navigate(item.itemId, null, NavOptions.Builder().setLaunchSingleTop(true).build())
            // True shows the item as selected.
            true
        }
        // The start-up screens show without the bottom bar; elsewhere it marks the current screen.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            bottomNavigationView.visibility =
                if (destination.id == R.id.splash || destination.id == R.id.maintenance) View.GONE
                else View.VISIBLE
            // Keeps the mark right after back presses and actions too; a destination not in the
            // bar finds no item and changes nothing.
            bottomNavigationView.menu.findItem(destination.id)?.isChecked = true
        }
    }

    companion object {
        /** The cart count shown on the bottom bar; hidden while the cart is empty. */
        var tvCartItemsCountBadge: TextView? = null
    }
}
