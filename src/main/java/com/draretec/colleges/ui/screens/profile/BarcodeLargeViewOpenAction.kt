/*
 * When invoked, sets the shared boolean state to true, which recomposes whatever reads it.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class BarcodeLargeViewOpenAction(
    private val showingLargeBarcode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showingLargeBarcode.value = true
    }
}
