/*
 * Runs the profile screen's server calls: the user, the referrals, and setting or removing the
 * profile image. The three calls that return a user each have their own Event-wrapped LiveData, so
 * an EventObserver reacts to each result once. The referral result stays as the latest value for
 * any new observer.
 */
package com.alrovik.ui.profile

import androidx.lifecycle.MutableLiveData
import com.alrovik.data.local.data_source.Resource
import com.alrovik.data.local.my_preferences.MyPreferences
import com.alrovik.data.model.Referral
import com.alrovik.data.model.UserDetails
import com.alrovik.data.remote.ApiRepository
import com.alrovik.ui.base.BaseViewModel
import com.alrovik.utils.Event
import com.alrovik.utils.toNonNullString
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject

/** Each execute* posts LOADING, then the repository's result (SUCCESS with data, or ERROR). */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val myPreferences: MyPreferences
) : BaseViewModel<ProfileNavigator>() {
    val lvGetUserDetails = MutableLiveData<Event<Resource<UserDetails>>>()
    val lvUpdateProfile = MutableLiveData<Event<Resource<UserDetails>>>()
    val lvRemoveProfileImage = MutableLiveData<Event<Resource<UserDetails>>>()
    val lvGetReferral = MutableLiveData<Resource<Referral>>()

    /** Refreshes the signed-in user. */
    fun executeGetUser() {
        // The id comes from the stored signed-in user, so the caller passes none; the image calls
        // take the id as an argument instead.
        val userId = toNonNullString(myPreferences.loggedInUserDetails?.id)
        lvGetUserDetails.loadEvent { apiRepository.getUser(userId) }
    }

    fun executeGetReferrals() = lvGetReferral.load { apiRepository.getReferrals() }

    /**
     * The image and its thumbnail file are sent in one request.
     */
    fun executeUpdateProfile(userId: String, image: File, thumbnail: File) =
        lvUpdateProfile.loadEvent { apiRepository.updateProfileImage(userId, image, thumbnail) }

    fun executeRemoveImage(userId: String) =
        lvRemoveProfileImage.loadEvent { apiRepository.removeProfileImage(userId) }
}
