/*
 * Serves as a click handler that inverts the shared confirm-password visibility flag.
 */
package com.draretec.colleges.ui.screens.password

import androidx.compose.runtime.MutableState

internal class ScreenConfirmPasswordToggleClick(
    private val confirmPasswordVisible: MutableState<Boolean>
) : () -> Unit {
    /**
     * Each call reads and writes the same state, so two calls restore the starting value.
     */
    override fun invoke() {
        confirmPasswordVisible.value = !confirmPasswordVisible.value
    }
}
