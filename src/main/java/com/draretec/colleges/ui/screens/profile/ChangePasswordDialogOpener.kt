/*
 * Invoking this function object only sets the shared change-password flag to true and never clears
 * it.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

private class ChangePasswordDialogOpener(
    private val showChangePasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showChangePasswordDialog.value = true
    }
}
