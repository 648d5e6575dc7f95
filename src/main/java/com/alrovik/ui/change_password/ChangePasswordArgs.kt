/*
 * Carries the two navigation arguments for the change-password screen and converts them to and
 * from a Bundle or a SavedStateHandle under the keys "userId" and "isFromForgetPassword". Both
 * readers treat userId as required and non-null and throw IllegalArgumentException when it is
 * absent or null. A missing flag falls back to false, the same as the constructor default. Each
 * toX method writes both keys, so its output can be read back by the matching fromX reader.
 */
package com.alrovik.ui.change_password

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ChangePasswordArgs(
    val userId: String,
    val isFromForgetPassword: Boolean = false
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("userId", this.userId)
        result.putBoolean("isFromForgetPassword", this.isFromForgetPassword)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("userId", this.userId)
        result.set("isFromForgetPassword", this.isFromForgetPassword)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChangePasswordArgs {
            // The class loader is set before any value is read, so values are read with this
            // class's loader.
            bundle.setClassLoader(ChangePasswordArgs::class.java.classLoader)
            val __userId : String?
            if (bundle.containsKey("userId")) {
                // A key that is present but holds null is rejected, just as a missing key is.
                __userId = bundle.getString("userId")
                if (__userId == null) {
                    throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
            }
            val __isFromForgetPassword : Boolean
            if (bundle.containsKey("isFromForgetPassword")) {
                // The key is present here, so getBoolean returns the stored value rather than its
                // own false fallback.
                __isFromForgetPassword = bundle.getBoolean("isFromForgetPassword")
            } else {
                __isFromForgetPassword = false
            }
            return ChangePasswordArgs(__userId, __isFromForgetPassword)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ChangePasswordArgs {
            val __userId : String?
            if (savedStateHandle.contains("userId")) {
                __userId = savedStateHandle["userId"]
                if (__userId == null) {
                    throw IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
            }
            val __isFromForgetPassword : Boolean?
            if (savedStateHandle.contains("isFromForgetPassword")) {
                // Unlike the Bundle path, a flag stored as null is rejected here instead of being
                // read as false.
                __isFromForgetPassword = savedStateHandle["isFromForgetPassword"]
                if (__isFromForgetPassword == null) {
                    throw IllegalArgumentException("Argument \"isFromForgetPassword\" of type boolean does not support null values")
                }
            } else {
                // An absent flag gives false, so callers can leave it out for the normal
                // change-password flow.
                __isFromForgetPassword = false
            }
            return ChangePasswordArgs(__userId, __isFromForgetPassword)
        }
    }
}
