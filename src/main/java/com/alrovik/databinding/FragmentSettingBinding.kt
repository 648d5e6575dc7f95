/*
 * Binds the settings rows and the version text of two layouts through one abstract base.
 * SettingRowsBinding finds the shared views, and its init sends each row's click to the view model
 * that setVariable stores. Because of the safe calls, clicks before a view model is set do
 * nothing. FragmentSettingBinding adds nothing to the base, while the theme3 binding adds
 * separators.
 */
package com.alrovik.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alrovik.R
import com.alrovik.ui.settings.SettingsViewModel

/** Binding of layout fragment_setting (written by hand: there is no data-binding compiler). */
class FragmentSettingBinding(bindingComponent: Any?, root: View) : SettingRowsBinding(bindingComponent, root)

/**
 * What fragment_setting and fragment_setting_foodgo (theme3) both bind: the rows, whose clicks go
 * to the bound view model, and the version text.
 */
abstract class SettingRowsBinding(bindingComponent: Any?, root: View) :
    BaseBinding(bindingComponent, root) {
    /**
     * These lookups need the ids in both layouts; a missing id makes construction throw on
     * assignment to a non-null property.
     */
    val llNotifications: LinearLayout = root.findViewById(R.id.llNotifications)
    val llHelp: LinearLayout = root.findViewById(R.id.llHelp)
    val llAbout: LinearLayout = root.findViewById(R.id.llAbout)
    val llFeedback: LinearLayout = root.findViewById(R.id.llFeedback)
    val llLogout: LinearLayout = root.findViewById(R.id.llLogout)
    val llDeleteAccount: LinearLayout = root.findViewById(R.id.llDeleteAccount)
    val tvAppVersion: TextView = root.findViewById(R.id.tvAppVersion)
    var settingsViewModel: SettingsViewModel? = null
        private set

    /**
     * The listeners read settingsViewModel at click time, not at set time, so a view model bound
     * later still gets the clicks.
     */
    init {
        llNotifications.setOnClickListener { settingsViewModel?.onNotificationClicked() }
        llHelp.setOnClickListener { settingsViewModel?.onHelpClick() }
        llAbout.setOnClickListener { settingsViewModel?.onAboutClick() }
        llFeedback.setOnClickListener { settingsViewModel?.onFeedbackClick() }
        llLogout.setOnClickListener { settingsViewModel?.onLogoutClick() }
        llDeleteAccount.setOnClickListener { settingsViewModel?.onDeleteClick() }
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != SETTINGS_VIEW_MODEL) return false
        settingsViewModel = value as SettingsViewModel?
        return true
    }

    companion object {
        /**
         * One id serves both subclasses, since they share this setVariable.
         */
        const val SETTINGS_VIEW_MODEL = 48
    }
}
