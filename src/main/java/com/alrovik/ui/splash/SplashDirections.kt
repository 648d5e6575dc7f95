package com.alrovik.ui.splash

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.alrovik.R

class SplashDirections private constructor() {
    private data class ActionSplashToProfileEdit(
        val isFromSplash: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_splash_to_profile_edit

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isFromSplash", this.isFromSplash)
                return result
            }
    }

    companion object {
        fun actionSplashToWelcome(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_welcome)

        fun actionSplashToUpdateApp(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_update_app)

        fun actionSplashToLogin(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_login)

        fun actionSplashToHome(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_home)

        fun actionSplashToProfileEdit(isFromSplash: Boolean = false): NavDirections =
            ActionSplashToProfileEdit(isFromSplash)

        fun actionSplashToPostcode(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_postcode)

        fun actionSplashToMaintenance(): NavDirections =
            ActionOnlyNavDirections(R.id.action_splash_to_maintenance)
    }
}
