/*
 * Draws the filled Refresh icon tinted with the primary color of the supplied color scheme rather
 * than the ambient theme's.
 */
package com.draretec.colleges.ui.screens.projects

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

class RefreshIconContent(private val colorScheme: ColorScheme) {
    @Composable
    fun invoke() {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "تحديث",
            tint = this.colorScheme.primary
        )
    }
}
