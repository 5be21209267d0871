/*
 * A no-argument callback that hides the scanner by setting the shared showScanner flag to false.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

internal class CloseScannerAction(
    private val showScanner: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showScanner.value = false
    }
}
