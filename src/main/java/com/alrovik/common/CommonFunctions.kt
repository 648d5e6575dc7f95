package com.alrovik.common

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.alrovik.data.model.UserDetails
import com.alrovik.ui.base.Application
import com.alrovik.ui.main.MainActivity
import com.alrovik.utils.Validators
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Locale.UK keeps these formats the same whatever the device's language is.
 */
object CommonFunctions {
    /** Today as the server's dates are written, "yyyy-MM-dd". */
    val today: String?
        get() = SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(Date())

    /** True when the device has a connected network; false for a null context. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context?): Boolean {
        // Without a context there is no ConnectivityManager to ask, so this reads as offline.
        if (context == null) return false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // A network that is known but not yet connected counts as offline.
        return networkInfo != null && networkInfo.isConnected
    }

    /** The share (0..100) of the profile's fields that are filled: names, e-mail, phone and picture. */
    fun getProfilePercentage(user: UserDetails): Int {
        // Each of the five fields is worth a fifth, and a blank string counts as empty.
        val fields = listOf(user.first_name, user.last_name, user.username, user.phone, user.image_url)
        // Multiplying before dividing keeps the share from truncating to 0. For example, 3 filled
        // gives 300 / 5 = 60.
        return fields.count { !Validators.isNullOrEmpty(it) } * 100 / fields.size
    }

    /** Rewrites [date] from [inFormat] to [outFormat]; a date that does not parse is returned as it is. */
    fun formatDate(date: String?, inFormat: String, outFormat: String): String? = try {
        // A null date throws inside the try, so it comes back as null.
        SimpleDateFormat(outFormat, Locale.UK).format(SimpleDateFormat(inFormat, Locale.UK).parse(date!!)!!)
    } catch (e: Exception) {
        date
    }

    fun hideKeyboard(activity: Activity, view: View) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** A server date ("yyyy-MM-dd") in outPattern; an unreadable date comes back as it was. */
    fun formatDate(date: String?, outPattern: String): String = try {
        // A null date comes back as "", so callers always get a string.
        SimpleDateFormat(outPattern, Locale.UK).format(SimpleDateFormat("yyyy-MM-dd", Locale.UK).parse(date!!)!!)
    } catch (e: Exception) {
        date ?: ""
    }


    /** Shows the cart's item count on the bottom bar's badge, hidden while the cart is empty. */
    fun notifyCartCount(context: Context?) {
        // With no database open the badge is left as it is.
        val dao = Application.appDatabase?.cartDao() ?: return
        MainScope().launch {
            // Room rejects main-thread queries, so the sum is read on IO. An empty cart gives 0,
            // not null.
            val items = withContext(Dispatchers.IO) { dao.getCartSummary()?.items ?: 0 }
            // Views are touched back on the main scope after the read.
            MainActivity.tvCartItemsCountBadge?.text = items.toString()
            MainActivity.tvCartItemsCountBadge?.visibility = if (items > 0) View.VISIBLE else View.GONE
        }
    }
}
