/*
 * Drives the change-password sheet for user 2 against the stub backend. openSheet reaches profile
 * edit and navigates to the sheet with the user id and forgot flag, submit fills the three fields
 * and taps update, and password reads the stub's stored password to show whether a change reached
 * the server. The tests cover the local checks, the server's check of the current password, and
 * the forgot-password form without the old field.
 */
package com.alrovik

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alrovik.ui.change_password.ChangePassword
import com.alrovik.ui.change_password.ChangePasswordArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest : AccountTestSupport() {
    /**
     * Returns null until the sheet fragment has been added, so the waits can poll it.
     */
    private fun sheet() = navHost().childFragmentManager.fragments.filterIsInstance<ChangePassword>().firstOrNull()

    /** User 2 has no name yet, so the start leads to profile edit, which opens the sheet. */
    private fun openSheet(forgot: Boolean = false): View {
        // Signing in before launch lets the start routing see a signed-in user.
        signIn(2)
        launch()
        waitUntil { destination() == R.id.profile_edit }
        // The id goes as text alongside the forgot flag; because the sheet is opened from profile
        // edit, a successful update returns there, which the tests wait for.
        navHost().navController.navigate(R.id.profile_edit_to_change_password, ChangePasswordArgs("2", forgot).toBundle())
        waitUntil { sheet()?.view != null }
        return sheet()!!.requireView()
    }

    private fun submit(view: View, old: String, new: String, confirm: String = new) {
        // confirm defaults to new, so only the mismatch case passes a different value.
        listOf(R.id.etOldPassword to old, R.id.etNewPassword to new, R.id.etConfirmNewPassword to confirm)
            .forEach { (id, text) -> view.findViewById<EditText>(id).setText(text) }
        tap(view, R.id.btnUpdate)
    }

    private fun password() = backend.user("2")!!.get("password").asString

    @Test
    fun newPasswordMustBeGivenAndConfirmed() {
        val view = openSheet()
        submit(view, "welcome1", "")
        assertEquals("Please enter new password", view.findViewById<EditText>(R.id.etNewPassword).error)
        // The two passwords differ only in case, so the match check must be case sensitive.
        submit(view, "welcome1", "fresh1", "Fresh1")
        assertEquals("Confirm password does not match", view.findViewById<EditText>(R.id.etConfirmNewPassword).error)
        // Neither rejected attempt may send a request: no recorded path ends in /password.
        assertTrue(backend.requests.none { it.endsWith("/password") })
    }

    @Test
    fun changesThePasswordOnlyWithTheCurrentOne() {
        val view = openSheet()
        assertEquals("Current password", view.findViewById<TextView>(R.id.tvOldPassLabel).text.toString())
        submit(view, "wrong", "fresh1")
        // The stub rejects the wrong current password and its message arrives as a toast; the
        // sheet stays and the stored password is unchanged.
        waitUntil { toast() == "Current password is incorrect" }
        assertEquals(R.id.change_password, destination())
        assertEquals("welcome1", password())

        // The same sheet view is reused, and a success closes it back to profile edit.
        submit(view, "welcome1", "fresh1")
        waitUntil { destination() == R.id.profile_edit }
        assertEquals("Password changed successfully", toast())
        assertEquals("fresh1", password())
    }

    @Test
    fun afterForgotPasswordANewOneIsSetWithoutTheOldOne() {
        val view = openSheet(forgot = true)
        assertEquals(View.GONE, view.findViewById<View>(R.id.llOtpPassword).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tvOldPassLabel).visibility)
        assertEquals("Create new password", view.findViewById<TextView>(R.id.tvTitle).text.toString())
        // In forgot mode a back press must not dismiss the dialog.
        sheet()!!.requireDialog().onBackPressed()
        assertTrue(sheet()!!.requireDialog().isShowing)

        // A blank old password is accepted because that field is hidden in forgot mode.
        submit(view, "", "fresh1")
        waitUntil { destination() == R.id.profile_edit }
        assertEquals("fresh1", password())
    }
}
