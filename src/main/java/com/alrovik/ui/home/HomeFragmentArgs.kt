package com.alrovik.ui.home

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/** isFromRecorder: open the cart at once. The table arguments are read from the bundle itself. */
data class HomeFragmentArgs(val isFromRecorder: Boolean = false) : NavArgs {
    /**
     * The key must match fromBundle's. A bundle without it reads as false.
     */
    fun toBundle(): Bundle = Bundle().apply { putBoolean("isFromRecorder", isFromRecorder) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HomeFragmentArgs = HomeFragmentArgs(bundle.getBoolean("isFromRecorder", false))
    }
}
