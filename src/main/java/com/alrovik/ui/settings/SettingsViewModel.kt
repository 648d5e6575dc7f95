/*
 * Runs the settings screen's two deletions on the server and forwards its six clicks. Both results
 * are plain LiveData, so the latest one is delivered again to an observer that subscribes later.
 */
package com.alrovik.ui.settings

import androidx.lifecycle.MutableLiveData
import com.alrovik.data.local.data_source.Resource
import com.alrovik.data.local.my_preferences.MyPreferences
import com.alrovik.data.remote.ApiRepository
import com.alrovik.ui.base.BaseViewModel
import com.alrovik.utils.toNonNullString
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The rows' clicks go to the navigator; the deletes post LOADING, then the server's result. */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val myPreferences: MyPreferences
) : BaseViewModel<SettingsNavigator>() {
    val lvDeleteCartOnline = MutableLiveData<Resource<Any>>()
    val lvDeleteAccount = MutableLiveData<Resource<Any>>()

    /** Empties the signed-in user's cart on the server. */
    fun executeDeleteCartOnline() {
        // The user id is read from the stored signed-in user, unlike the account deletion, which
        // takes it from the caller.
        val userId = toNonNullString(myPreferences.loggedInUserDetails?.id)
        lvDeleteCartOnline.load { apiRepository.deleteCart(userId) }
    }

    fun executeDeleteAccount(userId: String) = lvDeleteAccount.load { apiRepository.deleteAccount(userId) }

    /**
     * With no navigator attached, these clicks are dropped.
     */
    fun onNotificationClicked() = navigator?.onNotificationClicked()
    fun onHelpClick() = navigator?.onHelpClick()
    fun onAboutClick() = navigator?.onAboutClick()
    fun onFeedbackClick() = navigator?.onFeedbackClick()
    fun onLogoutClick() = navigator?.onLogoutClick()
    fun onDeleteClick() = navigator?.onDeleteClick()
}
