package com.alrovik.common

import android.content.Context
import android.net.ConnectivityManager
import com.alrovik.data.model.UserDetails
import com.alrovik.utils.Validators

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

    /** The share (0..100) of the profile's fields that are filled: names, e-mail, phone and picture. */
    fun getProfilePercentage(user: UserDetails): Int {
        val fields = listOf(user.first_name, user.last_name, user.username, user.phone, user.image_url)
        return fields.count { !Validators.isNullOrEmpty(it) } * 100 / fields.size
    }
}
