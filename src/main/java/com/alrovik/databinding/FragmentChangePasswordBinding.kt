/*
 * Gives the change-password screen its views, each found by id once when the binding is made, and
 * holds the view model passed through setVariable. Nothing here reacts to typing or clicks; the
 * owner of the binding reads the fields and wires the button.
 */
package com.alrovik.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alrovik.R
import com.alrovik.ui.change_password.ChangePasswordViewModel

/** Binding of layout fragment_change_password (written by hand: there is no data-binding compiler). */
class FragmentChangePasswordBinding(bindingComponent: Any?, root: View) :
    BaseBinding(bindingComponent, root) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val llOtpPassword: LinearLayout = root.findViewById(R.id.llOtpPassword)
    val tvOldPassLabel: TextView = root.findViewById(R.id.tvOldPassLabel)
    val etOldPassword: EditText = root.findViewById(R.id.etOldPassword)
    val etNewPassword: EditText = root.findViewById(R.id.etNewPassword)
    val etConfirmNewPassword: EditText = root.findViewById(R.id.etConfirmNewPassword)
    val btnUpdate: Button = root.findViewById(R.id.btnUpdate)
    /**
     * Only setVariable changes it, so it stays null until the matching id arrives.
     */
    var changePasswordViewModel: ChangePasswordViewModel? = null
        private set

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Other ids are refused with false; a value of another type throws at the cast.
        if (variableId != CHANGE_PASSWORD_VIEW_MODEL) return false
        changePasswordViewModel = value as ChangePasswordViewModel?
        return true
    }

    companion object {
        const val CHANGE_PASSWORD_VIEW_MODEL = 10
    }
}
