/*
 * Draws the icon for a password field's show or hide toggle, with its tint taken from the colour
 * scheme's onSurfaceVariant.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun PasswordVisibilityIcon(
    showPassword: Boolean,
    colorScheme: ColorScheme
) {
    // The icon shows the available action: when the password is visible, it offers hiding it, and
    // the reverse when it is hidden.
    Icon(
        imageVector = if (showPassword) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        contentDescription = if (showPassword) "إخفاء" else "إظهار",
        tint = colorScheme.onSurfaceVariant
    )
}
