/*
 * Returns a text-change handler that writes each typed value into the confirmation state.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

private fun confirmPasswordChanged(
    confirmPasswordState: MutableState<String>
): (String) -> Unit =  {
    confirmPasswordState.value = it
}
