package com.alrovik.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alrovik.R
import com.alrovik.ui.rewards.RewardsViewModel

/**
 * Binding of layout fragment_rewards (written by hand: there is no data-binding compiler). The
 * website, share buttons and "how referral works" clicks go to the bound view model; the fragment
 * sets the referral-history listener itself.
 */
class FragmentRewardsBinding(bindingComponent: Any?, root: View) :
    BaseBinding(bindingComponent, root) {
    /**
     * No listener is set here; the fragment wires this row itself.
     */
    val llReferralHistory: LinearLayout = root.findViewById(R.id.llReferralHistory)
    val tvReferralCode: TextView = root.findViewById(R.id.tvReferralCode)
    val tvRewardPoints: TextView = root.findViewById(R.id.tvRewardPoints)
    val pbPoints: ProgressBar = root.findViewById(R.id.pbPoints)
    val tvRewardPointsInfo: TextView = root.findViewById(R.id.tvRewardPointsInfo)
    var rewardsViewModel: RewardsViewModel? = null
        private set

    init {
        // Wired once at construction; each click is ignored until a view model is bound.
        root.findViewById<View>(R.id.tvWebsite).setOnClickListener { rewardsViewModel?.onWebsiteClick() }
        root.findViewById<View>(R.id.fabFacebook).setOnClickListener { rewardsViewModel?.onFacebookClick() }
        root.findViewById<View>(R.id.fabWhatsapp).setOnClickListener { rewardsViewModel?.onWhatsappClick() }
        root.findViewById<View>(R.id.fabShare).setOnClickListener { rewardsViewModel?.onShareClick() }
        root.findViewById<View>(R.id.llHowReferralWorks).setOnClickListener { rewardsViewModel?.onReferralWorksClick() }
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != REWARDS_VIEW_MODEL) return false
        // A wrong type throws ClassCastException; null unbinds, and all five clicks then do
        // nothing.
        rewardsViewModel = value as RewardsViewModel?
        return true
    }

    companion object {
        /**
         * The only variable id this binding accepts.
         */
        const val REWARDS_VIEW_MODEL = 46
    }
}
