/*
 * Two-argument submit callback that passes the current and new password, unchanged and in that
 * order, to the profile view model's changePassword.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class ChangePasswordSubmit(
    private val viewModel: ProfileViewModel
) : (String, String) -> kotlin.Unit {
    override fun invoke(currentPassword: String, newPassword: String) {
        viewModel.changePassword(currentPassword, newPassword)
    }
}
