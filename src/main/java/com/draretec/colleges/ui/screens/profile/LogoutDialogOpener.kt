/*
 * Invoking this function object only sets the shared logout flag to true and never clears it.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

private class LogoutDialogOpener(
    private val showLogoutDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = true
    }
}
