/*
 * Returns a text-change handler that stores each typed value in the current-password state.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

private fun currentPasswordChanged(
    currentPasswordState: MutableState<String>
): (String) -> Unit = {
    currentPasswordState.value = it

}
