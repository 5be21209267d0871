/*
 * Draws the share icon in the theme's primary color, with a fixed content description given as the
 * second positional argument for accessibility.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class StudentBarcodeShareIcon(
    private val colorScheme: ColorScheme
) : @Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        Icon(Icons.Default.Share, "مشاركة الهوية", tint = colorScheme.primary)
    }
}
