/*
 * Draws the flip icon in the primary color: a card icon while the shared flipped flag is set and a
 * QR code icon while it is clear, with the content description switched the same way.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StudentBarcodeFlipIcon(
    private val colorScheme: ColorScheme,
    private val isFlipped: MutableState<Boolean>
) : @Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // Both the image and the description read isFlipped.value during composition, so a toggle
        // by StudentBarcodeToggleFlip redraws this icon.
        Icon(
            imageVector = if (isFlipped.value) Icons.Default.CreditCard else Icons.Default.QrCode,
            contentDescription = if (isFlipped.value) "عرض الهوية" else "عرض الباركود",
            tint = colorScheme.primary
        )
    }
}
