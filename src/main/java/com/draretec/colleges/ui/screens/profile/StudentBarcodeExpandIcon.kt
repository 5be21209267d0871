/*
 * Draws the barcode section's expand arrow in the theme's primary color: an up arrow while the
 * shared expanded flag is set and a down arrow otherwise, with the content description switched to
 * match.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StudentBarcodeExpandIcon(
    private val colorScheme: ColorScheme,
    private val isExpanded: MutableState<Boolean>
) : @Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // Because isExpanded.value is read during composition, a change made through
        // StudentBarcodeToggleExpanded recomposes this icon.
        Icon(
            imageVector = if (isExpanded.value)
                Icons.Default.KeyboardArrowUp
            else
                Icons.Default.KeyboardArrowDown,
            contentDescription = if (isExpanded.value) "طي" else "تمديد",
            tint = colorScheme.primary
        )
    }
}
