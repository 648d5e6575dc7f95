/*
 * Shows a bottom-sheet form that checks a new password and its confirmation, then asks the view
 * model to change the password and reacts to the result it publishes. setupUI reads the navigation
 * arguments, adjusts the form for the forgot-password flow, stores the user id and wires the
 * update button. isValid gates both the button and changePasswordClick before changePassword
 * passes the fields to executeChangepassword. setupObserver watches lvChangePassword: it shows the
 * progress dialog while loading, hides it with a toast on error or success, and closes the sheet
 * on success.
 */
package com.alrovik.ui.change_password

import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.alrovik.R
import com.alrovik.common.CommonFunctions
import com.alrovik.data.local.data_source.Status
import com.alrovik.databinding.FragmentChangePasswordBinding
import com.alrovik.ui.base.BaseBottomSheetDialog
import com.alrovik.utils.Validators
import com.alrovik.utils.noInternet
import com.alrovik.utils.showToast
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseBottomSheetDialog::class)
class ChangePassword :
    Hilt_ChangePassword<FragmentChangePasswordBinding, ChangePasswordViewModel>(),
    ChangePasswordNavigator {
    private val args by navArgs<ChangePasswordArgs>()
    private var isChangePass = false
    private val changeViewModel: ChangePasswordViewModel by viewModels()
    private var userId:String?=null

    override fun getViewModel(): ChangePasswordViewModel {
        // The navigator is set on every call, so the view model can call back into this sheet, for
        // example through changePasswordClick.
        changeViewModel.setNavigator(this)
        return changeViewModel
    }

    override fun getBindingVariable(): Int {
        return 10
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_change_password
    }


    override fun setupUI() {
        // In the forgot-password flow the sheet cannot be cancelled, and the old-password row and
        // its label are hidden because no current password is sent.
        if(args.isFromForgetPassword){
            dialog!!.setCancelable(false)
            getViewDataBinding()!!.llOtpPassword.visibility=View.GONE
            getViewDataBinding()!!.tvOldPassLabel.visibility=View.GONE
            getViewDataBinding()!!.tvTitle.text="Create new password"
        }
        // This must be set before setListener runs, because setListener reads it to choose the
        // label and hint text.
        isChangePass = true
        // Kept here because changePassword later unwraps it with !!.
        userId = args.userId
        setListener()
    }

    private fun setListener() {
        if (isChangePass) {
            getViewDataBinding()!!.tvOldPassLabel.text = "Current password"
            getViewDataBinding()!!.etOldPassword.hint = "Current password"
        } else {
            getViewDataBinding()!!.tvOldPassLabel.text = "OTP"
            getViewDataBinding()!!.etOldPassword.hint = "OTP"
        }
        // Button taps and changePasswordClick both go through the same isValid check before
        // anything is sent.
        getViewDataBinding()!!.btnUpdate.setOnClickListener {
            if (isValid()) {
                changePassword()
            }
        }

    }

    override fun setupObserver() {
         changeViewModel.lvChangePassword.observe(
            this
        ) { response ->
             when(response.status){
                 Status.ERROR -> {
                     requireActivity().runOnUiThread { progressDialog.dismiss() }
                    showToast(response.message,requireActivity())
                     // After the error toast, an extra no-internet prompt appears only when
                     // CommonFunctions reports no connection.
                     if (!CommonFunctions.isConnected(activity))
                         noInternet(activity)

                 }
                 Status.LOADING-> {
                     requireActivity().runOnUiThread { progressDialog.show() }
                 }
                 Status.SUCCESS -> {
                     requireActivity().runOnUiThread { progressDialog.dismiss() }
                     showToast("Password changed successfully",requireActivity())
                     // The sheet is dismissed only on success, so after an error it stays open and
                     // the user can try again.
                     dismiss()
                 }
                 else -> {

                 }
             }
        }
    }

    override fun changePasswordClick() {
        if (isValid()) {
            changePassword()
        }
    }

    private fun changePassword() {
        changeViewModel.executeChangepassword(
            userId!!,
        getViewDataBinding()!!.etNewPassword.text.toString(),
        if (args.isFromForgetPassword) null else getViewDataBinding()!!.etOldPassword.text.toString()
        )
    }

    private fun isValid(): Boolean {
        // Both errors are cleared first, so a field fixed since the last tap does not keep a stale
        // message.
        getViewDataBinding()!!.etNewPassword.error=null
        getViewDataBinding()!!.etConfirmNewPassword.error=null
        if (Validators.isNullOrEmpty(getViewDataBinding()!!.etNewPassword.text.toString())) {
            getViewDataBinding()!!.etNewPassword.error = "Please enter new password"
            getViewDataBinding()!!.etNewPassword.requestFocus()
            return false
        }
        val confirmPass: String = getViewDataBinding()!!.etConfirmNewPassword.text.toString()
        // The comparison is case-sensitive, so "Abc" and "abc" fail. Only emptiness and matching
        // are checked here, with no length or strength rule.
        if (!confirmPass.equals(getViewDataBinding()!!.etNewPassword.text.toString(), ignoreCase = false)) {
            getViewDataBinding()!!.etConfirmNewPassword.error = "Confirm password does not match"
            getViewDataBinding()!!.etConfirmNewPassword.requestFocus()
            return false
        }
        return true
    }
}
