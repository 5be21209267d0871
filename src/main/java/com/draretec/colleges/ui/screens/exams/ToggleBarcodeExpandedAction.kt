/*
 * Flips the shared expanded flag on each call, so two calls restore its original value.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.runtime.MutableState

internal class ToggleBarcodeExpandedAction(
    private val isBarcodeExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isBarcodeExpanded.value = !isBarcodeExpanded.value
    }
}
