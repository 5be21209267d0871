/*
 * Returns a submit handler that reads the three states each time it is called, so it sees the
 * latest input. It passes the current and new passwords to the callback only when the new password
 * equals the confirmation, and otherwise does nothing.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

private fun confirmPasswordChange(
    currentPasswordState: MutableState<String>,
    newPasswordState: MutableState<String>,
    confirmPasswordState: MutableState<String>,
    onConfirmState : (String, String) -> Unit
): () -> Unit =  {
    val newPassword = newPasswordState.value
    val confirmPassword = confirmPasswordState.value
    if (newPassword == confirmPassword) {
        onConfirmState(currentPasswordState.value, newPasswordState.value)
    }
}
