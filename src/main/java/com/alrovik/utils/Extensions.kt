package com.alrovik.utils

import android.app.Activity
import android.widget.Toast

/**
 * The receiver form of showToast, for a short toast; a null or empty text shows nothing. It lives
 * in its own file because both forms compile to the same JVM signature.
 */
fun String?.showToast(activity: Activity?) {
    // A null activity, like null or empty text, shows nothing.
    if (activity == null || isNullOrEmpty()) return
    Toast.makeText(activity, this, Toast.LENGTH_SHORT).show()
}
