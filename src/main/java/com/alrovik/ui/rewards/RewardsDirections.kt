/*
 * Builds the actions from the rewards screen to its history and to a web view.
 */
package com.alrovik.ui.rewards

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.alrovik.R
import com.alrovik.ui.base.NavAction

class RewardsDirections private constructor() {
    companion object {
        fun actionRewardsToRewardsHistory(): NavDirections =
            ActionOnlyNavDirections(R.id.action_rewards_to_rewards_history)

        /**
         * url may be null; it travels under the key "url".
         */
        fun actionRewardsToWebview(url: String?): NavDirections = NavAction(R.id.action_rewards_to_webview, bundleOf("url" to url))
    }
}
