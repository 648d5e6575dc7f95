/*
 * Shows the logged-in user's referral code and reward points, with a progress bar toward a
 * 100-point discount, and lets the user share a referral message. setupUI must run first: it reads
 * the user from preferences, creates the Facebook callback manager and share dialog, fills the
 * views and builds the message. The Facebook, WhatsApp and generic share actions all send that
 * message. The remaining click handlers open the website, the referral history or a web page about
 * referrals, and onActivityResult hands results to the Facebook callback manager.
 */
package com.alrovik.ui.rewards

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.alrovik.R
import com.alrovik.data.model.UserDetails
import com.alrovik.databinding.FragmentRewardsBinding
import com.alrovik.ui.base.BaseFragment
import com.alrovik.utils.Validators
import com.alrovik.utils.showToast
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class Rewards : Hilt_Rewards<FragmentRewardsBinding, RewardsViewModel>(),
    RewardsNavigator {
    /**
     * Null until setupUI builds it from the user's referral code.
     */
    var message: String? = null
    private var loggedInUser: UserDetails? = null

    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null


    private val rewardsViewModel: RewardsViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_rewards
    }

    override fun getViewModel(): RewardsViewModel {
            rewardsViewModel.setNavigator(this)
            return rewardsViewModel
        }

    override fun getBindingVariable(): Int = 46

    override fun setupUI() {
        // Read once per setupUI; the message below dereferences it with !!, so a missing stored
        // user throws there.
        loggedInUser = myPreferences.loggedInUserDetails
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        updateViews()
        message =
            "Signup with my referral code ${loggedInUser!!.referral_code}" +
                    " on App.\n iOS: https://apps.apple.com/app/id0000000000\n" +
                    " Android: https://play.google.com/store/apps/details?id=com.example.app"


        // Navigation errors are caught and ignored, so a tap that cannot navigate leaves this
        // screen as it is.
        viewDataBinding.llReferralHistory.setOnClickListener {
            try {
                findNavController().navigate(RewardsDirections.actionRewardsToRewardsHistory())

            } catch (e: Exception) {
            }
        }

    }

    private fun updateViews() {
        loggedInUser?.let {
            viewDataBinding.tvReferralCode.text = "Use code: ${it.referral_code}"
            viewDataBinding.tvRewardPoints.text = "You have ${it.total_earn_point} points"

            if (!Validators.isNullOrEmpty(it.total_earn_point.toString())) {
                // With 150 points the bar is set to 100 and the discount text shows; with 40
                // points the bar is set to 40 and the text reads "Earn 60 points more".
                if (it.total_earn_point >= 100) {
                    viewDataBinding.pbPoints.progress = 100
                    viewDataBinding.tvRewardPointsInfo.text = "Get 10% off on loyalty points redemption"
                } else {
                    viewDataBinding.pbPoints.progress = it.total_earn_point
                    viewDataBinding.tvRewardPointsInfo.text = "Earn ${100 - it.total_earn_point} points more to get 10% off"
                }

            } else {
                viewDataBinding.pbPoints.progress = 0
            }

        }
    }

    override fun setupObserver() {

    }

    override fun llReferralHistoryClick() {


    }

    override fun tvWebsiteClick() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(getString(R.string.complete_website))
        startActivity(intent)


    }

    override fun fabFacebookClick() {

        // When the dialog cannot show link content, the tap does nothing.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val linkContent: ShareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"))
                .setQuote(message)
                .build()
            shareDialog!!.show(linkContent)
        }
    }

    override fun fabWhatsappClick() {

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // Restricts the intent to that one package; if it is not installed, startActivity throws
        // ActivityNotFoundException, which is caught below and shown as a toast.
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, message)
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            "WhatsApp is not installed.".showToast(requireActivity())
        }
    }

    override fun fabShareClick() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, message)
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, "Share using"))
    }

    override fun llReferralWorksClick() {
        try {
            findNavController().navigate(
                RewardsDirections.actionRewardsToWebview(
                    "https://www.app.example/users/referralWorks"
                )
            )

        } catch (e: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the Facebook callback manager; because of the !!,
        // setupUI must have created it before any result arrives.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)

    }
}
