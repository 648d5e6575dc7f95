package com.alrovik.ui.rewards

/**
 * The rewards screen's clicks, handled by whatever is set as the view model's navigator.
 */
interface RewardsNavigator {
    fun llReferralHistoryClick()
    fun tvWebsiteClick()
    fun fabFacebookClick()
    fun fabWhatsappClick()
    fun fabShareClick()
    fun llReferralWorksClick()
}
