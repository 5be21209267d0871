/*
 * Draws a close icon tinted with the color scheme's onSurface color, with an Arabic content
 * description for accessibility.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
private fun EditSessionCloseIcon(colorScheme: ColorScheme) {
    Icon(
        Icons.Default.Close,
        contentDescription = "إغلاق",
        tint = colorScheme.onSurface
    )
}
