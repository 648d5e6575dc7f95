package com.alrovik.common

import android.content.Context
import android.net.ConnectivityManager

object CommonFunctions {
    /** True when the device has a connected network; false for a null context. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context?): Boolean {
        if (context == null) return false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
