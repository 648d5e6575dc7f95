/*
 * Builds the actions the splash screen can take at start-up: welcome, app update, sign-in, home,
 * profile editing, postcode and maintenance. Only the profile-edit action carries an argument.
 */
package com.alrovik.ui.splash

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.alrovik.R
import com.alrovik.ui.base.NavAction

class SplashDirections private constructor() {
    companion object {
        fun actionSplashToWelcome(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_welcome)

        fun actionSplashToUpdateApp(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_update_app)

        fun actionSplashToLogin(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_login)

        fun actionSplashToHome(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_home)

        /**
         * isFromSplash reaches the destination under the key "isFromSplash"; it defaults to false
         * when the caller passes nothing.
         */
        fun actionSplashToProfileEdit(isFromSplash: Boolean = false): NavDirections =
            NavAction(R.id.action_splash_to_profile_edit, bundleOf("isFromSplash" to isFromSplash))

        fun actionSplashToPostcode(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_postcode)

        fun actionSplashToMaintenance(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_maintenance)
    }
}
