/*
 * Builds the settings screen in one of two layouts, chosen by Application.currentTheme, and turns
 * taps on its rows into navigation, logout or account deletion. initView copies the row views from
 * whichever binding was inflated into nullable fields, and setupUI then shows or hides the account
 * rows depending on whether a logged-in user is stored. Row taps arrive through the
 * SettingsNavigator callbacks, because getViewModel registers this fragment with the view model.
 * Deleting an account runs in two stages: the cart delete result is observed first, that triggers
 * the account delete, and that result finally logs the user out.
 */
package com.alrovik.ui.settings

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.alrovik.R
import com.alrovik.data.local.data_source.Status
import com.alrovik.databinding.FragmentSettingBinding
import com.alrovik.databinding.FragmentSettingFoodgoBinding
import com.alrovik.ui.base.Application
import com.alrovik.ui.base.BaseFragment
import com.alrovik.utils.showToast
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class Settings : Hilt_Settings<ViewDataBinding, SettingsViewModel>(), SettingsNavigator {
    /**
     * The row fields are filled by initView from the binding that matches the theme, and they stay
     * null until setupUI runs.
     */
    private var llNotifications: LinearLayout? = null
    private var llHelp: LinearLayout? = null
    private var llFeedback: LinearLayout? = null
    private var llLogout: LinearLayout? = null
    private var llAbout: LinearLayout? = null
    private var llDeleteAccount: LinearLayout? = null
    private val settingsViewModel: SettingsViewModel by viewModels()
    private var tvAppVersion: TextView? = null

    //for theme 3
    private var viewFeedback: View? = null
    /**
     * These stay null outside theme3, so the safe calls in setupUI skip them.
     */
    private var viewLogout: View? = null
    private var viewDelete: View? = null

    /**
     * The cast succeeds only when getLayoutId inflated fragment_setting, so initView reads this
     * only in its non-theme3 branches.
     */
    private val settingBinding: FragmentSettingBinding
        get() = this.viewDataBinding as FragmentSettingBinding

    /**
     * Returns null instead of failing when the default layout is active.
     */
    private val foodgoBinding: FragmentSettingFoodgoBinding?
        get() = if (viewDataBinding is FragmentSettingFoodgoBinding) {
            viewDataBinding as FragmentSettingFoodgoBinding?
        } else null

    override fun getBindingVariable(): Int {
        return 48
    }

    override fun getLayoutId(): Int {
        // initView repeats this same theme check, so both places must compare against the same
        // string or the wrong binding gets read.
        return if (Application.currentTheme == "theme3") {
            R.layout.fragment_setting_foodgo
        } else {
            R.layout.fragment_setting
        }
    }

    override fun getViewModel(): SettingsViewModel {
        // The navigator is set here so that the view model's click callbacks reach this fragment.
        settingsViewModel.setNavigator(this)
        return settingsViewModel
    }

    private fun initView(view: View) {

        llNotifications = if (Application.currentTheme == "theme3") {
            foodgoBinding?.llNotifications
        } else {
            settingBinding.llNotifications
        }
        llHelp = if (Application.currentTheme == "theme3") {
            foodgoBinding?.llHelp
        } else {
            settingBinding.llHelp
        }
        llAbout = if (Application.currentTheme == "theme3") {
            foodgoBinding?.llAbout
        } else {
            settingBinding.llAbout
        }
        llFeedback = if (Application.currentTheme == "theme3") {
            foodgoBinding?.llFeedback
        } else {
            settingBinding.llFeedback
        }
        llLogout = if (Application.currentTheme == "theme3") {
            foodgoBinding?.llLogout
        } else {
            settingBinding.llLogout
        }
        llDeleteAccount = if (Application.currentTheme == "theme3") {
            foodgoBinding?.llDeleteAccount
        } else {
            settingBinding.llDeleteAccount
        }

        // Only the theme3 layout has these divider views.
        viewFeedback =
            if (Application.currentTheme == "theme3") foodgoBinding?.viewFeedback
            else null
        viewLogout = if (Application.currentTheme == "theme3") foodgoBinding?.viewLogout
        else null
        viewDelete =
            if (Application.currentTheme == "theme3") foodgoBinding?.viewDelete else null

        tvAppVersion = if (Application.currentTheme == "theme3") {
            foodgoBinding?.tvAppVersion
        } else {
            settingBinding.tvAppVersion
        }
    }

    override fun setupUI() {
        // Must run first, because every line below reads the fields that initView assigns.
        initView(viewDataBinding.root)
        // Each time setupUI runs, this re-arms the one-shot guards that onHelpClick and
        // onFeedbackClick clear before navigating.
        llHelp?.isEnabled = true
        llFeedback?.isEnabled = true
        viewDataBinding?.root?.findViewById<TextView>(R.id.tvScreenTitle)?.text = "Settings"
        tvAppVersion?.text = "App Version 1.6"
        // Guests see neither the feedback, logout and delete rows nor their dividers.
        if (myPreferences.loggedInUserDetails != null) {
            llFeedback?.visibility = View.VISIBLE
            llLogout?.visibility = View.VISIBLE
            llDeleteAccount?.visibility = View.VISIBLE

            viewFeedback?.visibility = View.VISIBLE
            viewLogout?.visibility = View.VISIBLE
            viewDelete?.visibility = View.VISIBLE
        } else {
            llFeedback?.visibility = View.GONE
            llLogout?.visibility = View.GONE
            llDeleteAccount?.visibility = View.GONE

            viewFeedback?.visibility = View.GONE
            viewLogout?.visibility = View.GONE
            viewDelete?.visibility = View.GONE
        }
    }

    override fun setupObserver() {
        // First stage of account deletion. Both SUCCESS and ERROR go on to deleteAccount, so a
        // failed cart delete only adds a toast and does not stop the account delete.
        settingsViewModel.lvDeleteCartOnline.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    deleteAccount()
                }
                Status.ERROR -> {
                    deleteAccount()
                    it.message.showToast(requireActivity())
                }
                else -> {
                }
            }
        })
        // Second stage: only a successful account delete logs out, and an exception from logout is
        // printed, not rethrown.
        settingsViewModel.lvDeleteAccount.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    try {
                        Application.logout(activity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Status.ERROR -> {
                    it.message.showToast(requireActivity())
                }
                else -> {
                }
            }
        })
    }

    private fun doLogout() {
        // The toast appears only if logout returns without throwing.
        try {
            Application.logout(activity)
            "Logout successfully".showToast(requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNotificationClicked() {
        try {
            // Guests are sent to login instead of notifications, and any navigation exception is
            // ignored.
            if (myPreferences.loggedInUserDetails == null) {
                findNavController().navigate(SettingsDirections.actionSettingToLogin())
            } else {
                findNavController().navigate(SettingsDirections.actionSettingToNotification())
            }
        } catch (ex: Exception) {
        }
    }

    override fun onHelpClick() {
        try {
            // The row is disabled before navigating, so further taps are ignored until setupUI
            // enables it again.
            if (llHelp?.isEnabled == true) {
                llHelp?.isEnabled = false
                if (myPreferences.loggedInUserDetails == null) {
                    findNavController().navigate(SettingsDirections.actionSettingToLogin())
                } else {
                    findNavController().navigate(SettingsDirections.actionSettingToHelp())
                }
            }
        } catch (ex: Exception) {
        }
    }

    override fun onAboutClick() {
        try {
            findNavController().navigate(SettingsDirections.actionSettingToAbout())
        } catch (ex: Exception) {
        }

    }

    override fun onFeedbackClick() {
        try {
            // This uses the same one-shot guard as onHelpClick. The feedback row is visible only
            // to logged-in users.
            if (llFeedback?.isEnabled == true) {
                llFeedback?.isEnabled = false
                findNavController().navigate(SettingsDirections.actionSettingToFeedback())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLogoutClick() {
        askForLogout("Logout")
    }

    override fun onDeleteClick() {
        // "Delete_account" equals "delete_account" ignoring case, so askForLogout takes the delete
        // branch. Any other purpose, such as "Logout", takes the logout branch.
        askForLogout("Delete_account")
    }


    private fun askForLogout(purpose: String) {
        val builder = AlertDialog.Builder(requireActivity())
        val dialog = builder.create()
        val window = dialog.window
        // The transparent window lets the dialog layout's own background show. The !! throws if
        // the dialog has no window.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_logout, null)
        val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
        val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
        val tvInfo = dialogView.findViewById<TextView>(R.id.tvInfo)
        val animationView = dialogView.findViewById<LottieAnimationView>(R.id.animation_view)

        if (purpose.equals("delete_account", true)) {
            animationView.setAnimation(R.raw.delete_account)
            tvInfo.text = "Are you sure you want to delete your account?"
        } else {
            animationView.setAnimation(R.raw.logout_animation)
            tvInfo.text = "Are you sure you want to logout?"
        }
        tvConfirm.setOnClickListener {
            dialog.dismiss()
            // The dialog is dismissed before the action starts. Deleting starts with the cart, and
            // the observers in setupObserver carry the flow on from there.
            if (purpose.equals("delete_account", true)) {
                deleteCartOnline()
            } else {
                doLogout()
            }
        }
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setView(dialogView)
        // Because the dialog cannot be cancelled, only tvCancel or tvConfirm can close it.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun deleteAccount() {
        val logInUserDetail = myPreferences.loggedInUserDetails
        // If no user is stored, id?.toString() sends the literal text "null" as the id.
        settingsViewModel.executeDeleteAccount(logInUserDetail?.id.toString())

    }


    private fun deleteCartOnline() {
        // The result arrives through lvDeleteCartOnline, which setupObserver watches.
        settingsViewModel.executeDeleteCartOnline()
    }
}
