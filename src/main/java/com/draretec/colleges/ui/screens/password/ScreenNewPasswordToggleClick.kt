/*
 * Serves as a click handler that inverts the shared new-password visibility flag.
 */
package com.draretec.colleges.ui.screens.password

import androidx.compose.runtime.MutableState

internal class ScreenNewPasswordToggleClick(
    private val newPasswordVisible: MutableState<Boolean>
) : () -> Unit {
    /**
     * Each call reads and writes the same state, so two calls cancel out.
     */
    override fun invoke() {
        newPasswordVisible.value = !newPasswordVisible.value
    }
}
