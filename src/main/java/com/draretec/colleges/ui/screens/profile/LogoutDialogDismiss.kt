/*
 * Dismiss callback for the logout dialog; it only hides the dialog without logging out.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class LogoutDialogDismiss(
    private val showLogoutDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = false
    }
}
