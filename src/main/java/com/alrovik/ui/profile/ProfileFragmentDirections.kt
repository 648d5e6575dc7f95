package com.alrovik.ui.profile

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.alrovik.R

class ProfileFragmentDirections private constructor() {
    private data class ActionProfileToOrderhistory(
        val isDineIn: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_profile_to_orderhistory

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isDineIn", this.isDineIn)
                return result
            }
    }

    companion object {
        fun actionProfileToLogin(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_login)

        fun actionProfileToProfileedit(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_profileedit)

        fun actionProfileToOrderhistory(isDineIn: Boolean = false): NavDirections =
            ActionProfileToOrderhistory(isDineIn)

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
