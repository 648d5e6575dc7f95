/*
 * The one callback the change-password screen implements; BaseViewModel holds that screen weakly
 * as its navigator.
 */
package com.alrovik.ui.change_password

interface ChangePasswordNavigator {
    fun changePasswordClick()
}
