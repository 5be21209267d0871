/*
 * Wraps a close icon button that calls the supplied onDismiss when tapped. The icon is tinted with
 * the given scheme's onSurface color, and its text serves as the accessibility description.
 */
package com.draretec.colleges.ui.screens.about

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class AboutAppDismissButton(
    private val onDismiss: () -> Unit,
    private val colorScheme: ColorScheme,
) {
    @Composable
    fun invoke() {
        IconButton(onDismiss) { Icon(Icons.Default.Close, "إغلاق", tint = colorScheme.onSurface) }
    }
}
