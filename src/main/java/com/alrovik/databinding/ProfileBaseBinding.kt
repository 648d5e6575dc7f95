/*
 * Looks up the views every profile layout shares and holds the ProfileViewModel the screen binds.
 * Every lookup is non-null, so each layout built with a subclass must contain all of these ids or
 * construction throws. Nothing here sets listeners or text.
 */
package com.alrovik.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alrovik.R
import com.alrovik.ui.profile.ProfileViewModel
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The views every profile layout has (fragment_profile, _gogrubz, _foodgo), written by hand: there
 * is no data-binding compiler. Each theme's binding adds the views only its layout has.
 */
abstract class ProfileBaseBinding(bindingComponent: Any?, root: View) :
    BaseBinding(bindingComponent, root) {
    val rvProfile: RecyclerView = root.findViewById(R.id.rvProfile)
    val lodingView: LottieAnimationView = root.findViewById(R.id.lodingView)
    val ivUserImage: CircleImageView = root.findViewById(R.id.ivUserImage)
    val pbLoading: ProgressBar = root.findViewById(R.id.pbLoading)
    val pbTime: ProgressBar = root.findViewById(R.id.pbTime)
    val llLoading: LinearLayout = root.findViewById(R.id.llLoading)
    val llData: LinearLayout = root.findViewById(R.id.llData)
    val tvScreenTitle: TextView = root.findViewById(R.id.tvScreenTitle)
    val tvUserProfilename: TextView = root.findViewById(R.id.tvUserProfilename)
    val tvLoyalityPoint: TextView = root.findViewById(R.id.tvLoyalityPoint)
    val tvPoints: TextView = root.findViewById(R.id.tvPoints)
    val tvEditProfile: TextView = root.findViewById(R.id.tvEditProfile)
    val tvProfileCompletion: TextView = root.findViewById(R.id.tvProfileCompletion)
    val tvCompleteProfile: TextView = root.findViewById(R.id.tvCompleteProfile)
    val tvCredit: TextView = root.findViewById(R.id.tvCredit)
    val llEditProfile: LinearLayout = root.findViewById(R.id.llEditProfile)
    val tvCurrency: TextView = root.findViewById(R.id.tvCurrency)
    /**
     * Null until setVariable is called with PROFILE_VIEW_MODEL.
     */
    var profileViewModel: ProfileViewModel? = null
        private set

    /**
     * Any other id returns false and leaves the view model as it was. A non-null value that is not
     * a ProfileViewModel fails the cast.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != PROFILE_VIEW_MODEL) return false
        profileViewModel = value as ProfileViewModel?
        return true
    }

    companion object {
        /**
         * setVariable compares against this id, so the caller must pass the same number.
         */
        const val PROFILE_VIEW_MODEL = 35
    }
}
