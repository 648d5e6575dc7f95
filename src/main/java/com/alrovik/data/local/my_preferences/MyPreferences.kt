/*
 * Keeps the app's state in one private SharedPreferences file. Booleans and strings are stored
 * under their own keys, and model objects are stored as Gson JSON that save writes and read
 * parses. Each write goes through apply, so it is visible in memory at once and reaches disk in
 * the background. Each object getter parses the stored JSON again on every access, so the object
 * returned is new each time, and editing it changes nothing until it is saved back.
 */
package com.alrovik.data.local.my_preferences

import android.content.Context
import android.content.SharedPreferences
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.ButtonStates
import com.alrovik.data.model.Postcode
import com.alrovik.data.model.Referral
import com.alrovik.data.model.RestaurantGallery
import com.alrovik.data.model.RewardPoint
import com.alrovik.data.model.SiteSettings
import com.alrovik.data.model.UserDetails
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The app's stored state: plain values and whole objects saved as Gson JSON in SharedPreferences. */
@Singleton
class MyPreferences @Inject constructor(@ApplicationContext context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String, default: String?): String? = preferences.getString(key, default)

    /** A null value removes the key. */
    private fun save(key: String, value: Any?) {
        // Removing the key, rather than storing JSON for null, makes later reads take read's
        // missing-key path and return null.
        if (value == null) preferences.edit().remove(key).apply()
        else preferences.edit().putString(key, gson.toJson(value)).apply()
    }

    private fun <T> read(key: String, type: Class<T>): T? {
        val json = preferences.getString(key, null) ?: return null
        // Gson builds the object from the stored JSON alone: a field the JSON lacks is left unset
        // by Gson, and malformed JSON throws from here to the caller.
        return gson.fromJson(json, type)
    }

    /**
     * Null until a user is saved, and null again after saveLoggedInUserDetails(null).
     */
    val loggedInUserDetails: UserDetails?
        get() = read(KEY_USER, UserDetails::class.java)

    fun saveLoggedInUserDetails(user: UserDetails?) = save(KEY_USER, user)

    val currentRestaurantDetail: BusinessRestaurant?
        get() = read(KEY_RESTAURANT, BusinessRestaurant::class.java)

    fun saveCurrentRestaurant(restaurant: BusinessRestaurant?) = save(KEY_RESTAURANT, restaurant)

    /**
     * Stored under its own key, apart from currentRestaurantDetail; deleteOrderRestaurant clears
     * only this entry.
     */
    val orderRestaurantDetail: BusinessRestaurant?
        get() = read(KEY_ORDER_RESTAURANT, BusinessRestaurant::class.java)

    fun saveOrderRestaurantDetail(restaurant: BusinessRestaurant?) = save(KEY_ORDER_RESTAURANT, restaurant)

    fun deleteOrderRestaurant() = save(KEY_ORDER_RESTAURANT, null)

    val referral: Referral?
        get() = read(KEY_REFERRAL, Referral::class.java)

    fun saveReferral(referral: Referral?) = save(KEY_REFERRAL, referral)

    val siteSettings: SiteSettings?
        get() = read(KEY_SITE_SETTINGS, SiteSettings::class.java)

    fun saveSiteSettings(siteSettings: SiteSettings?) = save(KEY_SITE_SETTINGS, siteSettings)

    val rewardPoint: RewardPoint?
        get() = read(KEY_REWARD_POINT, RewardPoint::class.java)

    fun saveRewardPoint(rewardPoint: RewardPoint?) = save(KEY_REWARD_POINT, rewardPoint)

    val buttonStates: ButtonStates?
        get() = read(KEY_BUTTON_STATES, ButtonStates::class.java)

    fun saveButtonStates(states: ButtonStates?) = save(KEY_BUTTON_STATES, states)

    /**
     * A list needs a TypeToken because a Class cannot carry the element type. When no gallery has
     * been stored, an empty list is returned, never null.
     */
    val gallery: ArrayList<RestaurantGallery>
        get() {
            val json = preferences.getString(KEY_GALLERY, null) ?: return ArrayList()
            return gson.fromJson(json, object : TypeToken<ArrayList<RestaurantGallery>>() {}.type)
        }

    /**
     * An empty list is stored as the JSON "[]", not removed.
     */
    fun saveGallery(gallery: List<RestaurantGallery>) = save(KEY_GALLERY, gallery)

    val currentPostcode: Postcode?
        get() = read(KEY_POSTCODE, Postcode::class.java)

    fun saveCurrentPostcode(postcode: Postcode?) = save(KEY_POSTCODE, postcode)

    /**
     * Stored as a plain string, not as JSON; setting it to null removes the key, as
     * SharedPreferences putString does with null.
     */
    var lastOrderId: String?
        get() = preferences.getString(KEY_LAST_ORDER_ID, null)
        set(value) = putString(KEY_LAST_ORDER_ID, value)

    /**
     * Has the same effect as setting lastOrderId to null.
     */
    fun clearLastOrderID() {
        preferences.edit().remove(KEY_LAST_ORDER_ID).apply()
    }

    var currentTheme: String?
        get() = preferences.getString(KEY_THEME, null)
        set(value) = putString(KEY_THEME, value)

    /**
     * Each of these flags reads false until it has been set.
     */
    var isWelcomed: Boolean
        get() = preferences.getBoolean(KEY_WELCOMED, false)
        set(value) = putBoolean(KEY_WELCOMED, value)

    var isLoginSkipped: Boolean
        get() = preferences.getBoolean(KEY_LOGIN_SKIPPED, false)
        set(value) = putBoolean(KEY_LOGIN_SKIPPED, value)

    var skipProfile: Boolean
        get() = preferences.getBoolean(KEY_SKIP_PROFILE, false)
        set(value) = putBoolean(KEY_SKIP_PROFILE, value)

    var isPostcodeSkipped: Boolean
        get() = preferences.getBoolean(KEY_POSTCODE_SKIPPED, false)
        set(value) = putBoolean(KEY_POSTCODE_SKIPPED, value)

    /**
     * Each key has to stay unchanged, or values saved under the old name can no longer be found.
     */
    companion object {
        const val PREFERENCES_NAME = "alrovik_preferences"
        private const val KEY_USER = "logged_in_user"
        private const val KEY_RESTAURANT = "current_restaurant"
        private const val KEY_ORDER_RESTAURANT = "order_restaurant"
        private const val KEY_REFERRAL = "referral"
        private const val KEY_SITE_SETTINGS = "site_settings"
        private const val KEY_REWARD_POINT = "reward_point"
        private const val KEY_BUTTON_STATES = "button_states"
        private const val KEY_GALLERY = "gallery"
        private const val KEY_POSTCODE = "current_postcode"
        private const val KEY_LAST_ORDER_ID = "last_order_id"
        private const val KEY_THEME = "current_theme"
        private const val KEY_WELCOMED = "is_welcomed"
        private const val KEY_LOGIN_SKIPPED = "is_login_skipped"
        private const val KEY_SKIP_PROFILE = "skip_profile"
        private const val KEY_POSTCODE_SKIPPED = "is_postcode_skipped"
    }
}
