/*
 * Callback that dismisses the change-password dialog, doing the same steps as the cancel action:
 * it clears view model messages, then sets the shown flag false.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class ChangePasswordDialogDismiss(
    private val viewModel: ProfileViewModel,
    private val showChangePasswordDialog: MutableState<Boolean>
) : () -> kotlin.Unit {
    override fun invoke() {
        viewModel.clearMessages()
        showChangePasswordDialog.value = false
    }
}
