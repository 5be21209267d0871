/*
 * Returns a click handler that flips the current-password field's visibility flag, reading the
 * present value on each call.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

private fun toggleCurrentPasswordVisibility(
    showCurrentPasswordState: MutableState<Boolean>
): () -> Unit =  {
    showCurrentPasswordState.value = !showCurrentPasswordState.value
}
