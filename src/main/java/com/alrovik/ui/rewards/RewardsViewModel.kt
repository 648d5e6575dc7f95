/*
 * Holds no state; each click method is a one-line forward to the navigator.
 */
package com.alrovik.ui.rewards

import com.alrovik.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The screen's clicks, handed to the navigator. */
@HiltViewModel
class RewardsViewModel @Inject constructor() : BaseViewModel<RewardsNavigator>() {
    /**
     * Each returns null rather than Unit when no navigator is attached, because the safe call
     * skips it.
     */
    fun onWebsiteClick() = navigator?.tvWebsiteClick()
    fun onFacebookClick() = navigator?.fabFacebookClick()
    fun onWhatsappClick() = navigator?.fabWhatsappClick()
    fun onShareClick() = navigator?.fabShareClick()
    fun onReferralWorksClick() = navigator?.llReferralWorksClick()
}
