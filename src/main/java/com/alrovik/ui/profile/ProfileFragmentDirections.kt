/*
 * Builds the navigation actions that leave the profile screen for sign-in, editing, order and
 * reservation history, addresses, rewards, wallet and credit. Only the order-history action
 * carries an argument.
 */
package com.alrovik.ui.profile

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.alrovik.R
import com.alrovik.ui.base.NavAction

/**
 * Never instantiated: the actions are reached through the companion.
 */
class ProfileFragmentDirections private constructor() {
    companion object {
        fun actionProfileToLogin(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_login)

        fun actionProfileToProfileedit(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_profileedit)

        /**
         * isDineIn reaches the destination's arguments under the key "isDineIn"; callers that omit
         * it pass false.
         */
        fun actionProfileToOrderhistory(isDineIn: Boolean = false): NavDirections =
            NavAction(R.id.action_profile_to_orderhistory, bundleOf("isDineIn" to isDineIn))

        fun actionProfileToReservationHistory(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_reservation_history)

        fun actionProfileToAddressBook(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_address_book)

        fun actionProfileToRewards(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_rewards)

        fun actionProfileToWallet(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_wallet)

        fun actionProfileToCredit(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_credit)
    }
}
