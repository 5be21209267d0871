/*
 * Returns a click handler that flips the new-password field's visibility flag, reading the present
 * value on each call.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

private fun toggleNewPasswordVisibility(
    showNewPasswordState: MutableState<Boolean>
): () -> Unit = {
    showNewPasswordState.value = !showNewPasswordState.value
}
