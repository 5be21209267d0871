/*
 * Inverts the shared flipped flag on each call, which makes StudentBarcodeFlipIcon switch to its
 * other icon.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class StudentBarcodeToggleFlip(
    private val isFlipped: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        isFlipped.value = !isFlipped.value
    }
}
