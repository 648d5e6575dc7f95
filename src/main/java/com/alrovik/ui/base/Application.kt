package com.alrovik.ui.base

import android.app.Activity
import android.content.Intent
import com.alrovik.R
import androidx.room.Room
import com.alrovik.data.local.database.AppDatabase
import com.alrovik.data.local.my_preferences.MyPreferences
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.ui.main.MainActivity
import dagger.hilt.android.HiltAndroidApp
import java.util.Locale

/**
 * Hilt_Application is the base class Hilt generates for this annotation; super.onCreate() performs
 * the injection.
 */
@HiltAndroidApp(android.app.Application::class)
class Application : Hilt_Application() {

    override fun onCreate() {
        super.onCreate()
        // The companion is static: every value is set afresh here, so nothing is left over from an
        // earlier application instance in the same process.
        myPreferences = MyPreferences(this)
        // Each build's restaurant comes from the string resource restaurant_id.
        RESTAURANT_ID = getString(R.string.restaurant_id)
        // Goes through the setter, which writes the same value back to preferences.
        currentTheme = myPreferences!!.currentTheme
        isDineInOpen = false
        // Renaming the file starts an empty database, so the saved cart is lost.
        appDatabase = Room.databaseBuilder(this, AppDatabase::class.java, "alrovik.db").build()
    }

    companion object {
        var myPreferences: MyPreferences? = null
        var RESTAURANT_ID: String? = null
        /** The restaurant last saved with saveCurrentRestaurant (Splash and Home save it). */
        val openedRestaurantDetails: BusinessRestaurant?
            get() = myPreferences?.currentRestaurantDetail
        var currencySymbol: String = "£"

        /** The cart (Room). */
        var appDatabase: AppDatabase? = null

        /** "theme1", "theme2" or "theme3"; stored, so a restart keeps the theme that was set. */
        var currentTheme: String? = null
            set(value) {
                field = value
                myPreferences?.currentTheme = value
            }

        /** True while a dine-in (table) session is open. */
        var isDineInOpen: Boolean = false

        /**
         * Locale.UK keeps the decimal point a "." whatever the device locale: 3.456 gives "3.46",
         * and 2.0 gives "2.00".
         */
        fun format(value: Double): String = String.format(Locale.UK, "%.2f", value)

        /** Starts the launcher activity in a new task, so the current theme applies everywhere. */
        fun restartApp(activity: Activity) {
            val intent = Intent(activity, MainActivity::class.java)
            // CLEAR_TASK only takes effect together with NEW_TASK. It removes every activity of
            // the old task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * Forgets the signed-in user, the last order, the basket kept in preferences and the Room
         * cart (wiped off the main thread, as Room requires), then restarts (the app starts again at login).
         */
        fun logout(activity: Activity?) {
            myPreferences?.saveLoggedInUserDetails(null)
            myPreferences?.clearLastOrderID()
            myPreferences?.deleteOrderRestaurant()
            myPreferences?.putString("check_basket", null)
            // Not awaited: the restart below can begin before the cart is emptied.
            Thread { appDatabase?.cartDao()?.nukeTable() }.start()
            if (activity != null) restartApp(activity)
        }
    }
}
