package com.alrovik.ui.change_password

import androidx.lifecycle.MutableLiveData
import com.alrovik.data.local.data_source.Resource
import com.alrovik.data.remote.ApiRepository
import com.alrovik.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val apiRepository: ApiRepository
) : BaseViewModel<ChangePasswordNavigator>() {
    /**
     * Each executeChangepassword call posts LOADING here and then its own result; with overlapping
     * calls, the last one to finish is what stays.
     */
    val lvChangePassword = MutableLiveData<Resource<Any>>()

    /** A null oldPassword is a reset ("forgot password"): the server then asks for no current password. */
    fun executeChangepassword(userId: String, newPassword: String, oldPassword: String?) =
        lvChangePassword.load { apiRepository.changePassword(userId, newPassword, oldPassword) }
}
