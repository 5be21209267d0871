/*
 * Callback that cancels the change-password dialog: it clears the profile view model's messages
 * and then hides the dialog by setting its flag to false.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class ChangePasswordDialogCancel(
    private val viewModel: ProfileViewModel,
    private val showChangePasswordDialog: MutableState<Boolean>
) : () -> kotlin.Unit {
    override fun invoke() {
        viewModel.clearMessages()
        showChangePasswordDialog.value = false
    }
}
