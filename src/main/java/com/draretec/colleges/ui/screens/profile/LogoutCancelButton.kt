/*
 * Composable cancel button for the logout dialog: it shows the shared cancel label and, when
 * clicked, only hides the dialog, leaving the session untouched.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LogoutCancelButton(
    private val showLogoutDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = { showLogoutDialog.value = false },
            content = LogoutDialogLabels.cancel
        )
    }
}
