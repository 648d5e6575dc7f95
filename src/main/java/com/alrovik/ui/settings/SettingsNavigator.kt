package com.alrovik.ui.settings

/**
 * The settings screen's clicks, forwarded one-to-one by its view model.
 */
interface SettingsNavigator {
    fun onNotificationClicked()
    fun onHelpClick()
    fun onAboutClick()
    fun onFeedbackClick()
    fun onLogoutClick()
    fun onDeleteClick()
}
