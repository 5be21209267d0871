/*
 * Composable confirm button for the logout dialog, drawn in the theme's error color with the
 * shared confirm label. A click starts a coroutine in a scope tied to this composition that waits
 * for logout to return, then hides the dialog and calls onLogout, in that order. Navigation
 * therefore begins only after logout has finished.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope

import com.draretec.colleges.ui.viewmodels.AuthViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LogoutButtonContent(
    private val authViewModel: AuthViewModel,
    private val onLogout: () -> Unit,
    private val showLogoutDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val scope = rememberCoroutineScope()
        TextButton(
            onClick = {
                // Back on the main thread after logout() (onLogout navigates), whatever thread
                // the database work resumed on.
                scope.launch(Dispatchers.Main) {
                    authViewModel.logout()
                    // Cleared before onLogout runs, so the dialog flag is already false when the
                    // screen changes.
                    showLogoutDialog.value = false
                    onLogout()
                }
            },
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            content = LogoutDialogLabels.confirm
        )
    }
}
