package com.alrovik.utils

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.alrovik.ui.nointernet.NoInternetActivity

/** Shows a short toast; a null or empty message shows nothing. */
fun showToast(message: String?, activity: Activity?) {
    // A blank message such as "  " is still shown; only null and empty are skipped.
    if (activity == null || message.isNullOrEmpty()) return
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
}

/**
 * Null becomes the empty string; any other value gives its own toString.
 */
fun toNonNullString(value: Any?): String = value?.toString() ?: ""

/** Opens the no-internet screen, which stays until the connection is back. */
fun noInternet(activity: Activity?) {
    if (activity == null) return
    activity.startActivity(Intent(activity, NoInternetActivity::class.java))
}
