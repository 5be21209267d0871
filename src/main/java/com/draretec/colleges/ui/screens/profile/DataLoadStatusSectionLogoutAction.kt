/*
 * Logout click handler that runs AuthViewModel.logout on the given scope and then calls onLogout,
 * using isLoggingOut to show progress and to block repeat clicks.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DataLoadStatusSectionLogoutAction(
    private val coroutineScope: CoroutineScope,
    private val isLoggingOut: MutableState<Boolean>,
    private val authViewModel: AuthViewModel,
    private val onLogout: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        if (!isLoggingOut.value) {
            isLoggingOut.value = true
            coroutineScope.launch {
                try {
                    authViewModel.logout()
                    onLogout()
                } finally {
                    // Runs even if logout throws or the coroutine is cancelled, so the flag never
                    // stays set, though in that case onLogout is skipped.
                    isLoggingOut.value = false
                }
            }
        }
    }
}
