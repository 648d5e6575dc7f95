/*
 * Loads everything the splash screen fetches: the restaurant's details, its gallery video, the
 * site settings, referrals, reward points and the user. Each request has its own plain LiveData,
 * so the screen can observe each result separately, and the latest value is replayed to a later
 * observer. The restaurant calls take the id from the caller, while the user call reads it from
 * stored preferences.
 */
package com.alrovik.ui.splash

import androidx.lifecycle.MutableLiveData
import com.alrovik.data.local.data_source.Resource
import com.alrovik.data.local.my_preferences.MyPreferences
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.GalleryVideo
import com.alrovik.data.model.Referral
import com.alrovik.data.model.RewardPoint
import com.alrovik.data.model.SiteSettings
import com.alrovik.data.model.UserDetails
import com.alrovik.data.remote.ApiRepository
import com.alrovik.ui.base.BaseViewModel
import com.alrovik.utils.toNonNullString
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Each execute* posts LOADING, then the repository's result (SUCCESS with data, or ERROR). */
@HiltViewModel
class SplashViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val myPreferences: MyPreferences
) : BaseViewModel<SplashNavigator>() {
    val lvGetRestaurantsDetails = MutableLiveData<Resource<BusinessRestaurant>>()
    val lvGetGalleryVideo = MutableLiveData<Resource<GalleryVideo>>()
    val lvGetSiteSetting = MutableLiveData<Resource<SiteSettings>>()
    val lvGetReferral = MutableLiveData<Resource<Referral>>()
    val lvGetRewards = MutableLiveData<Resource<RewardPoint>>()
    val lvGetUserDetails = MutableLiveData<Resource<UserDetails>>()

    fun executeGetRestaurantsDetails(restaurantId: String) =
        lvGetRestaurantsDetails.load { apiRepository.getRestaurantDetails(restaurantId) }

    fun executeGetGalleryVideo(restaurantId: String) =
        lvGetGalleryVideo.load { apiRepository.getGalleryVideo(restaurantId) }

    fun executeGetSiteSettings() = lvGetSiteSetting.load { apiRepository.getSiteSettings() }

    fun executeGetReferrals() = lvGetReferral.load { apiRepository.getReferrals() }

    fun executeGetRewards() = lvGetRewards.load { apiRepository.getRewards() }

    /** Refreshes the stored user: the id is the signed-in user's. */
    fun executeGetUser() {
        // toNonNullString turns the possibly missing stored id into the String the repository
        // takes.
        val userId = toNonNullString(myPreferences.loggedInUserDetails?.id)
        lvGetUserDetails.load { apiRepository.getUser(userId) }
    }
}
