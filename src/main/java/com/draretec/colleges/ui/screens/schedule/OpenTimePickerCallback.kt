/*
 * Opens the time picker by raising its flag, never resetting it.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class OpenTimePickerCallback(
    private val showTimePickerDelegate: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showTimePickerDelegate.value = true
    }
}
