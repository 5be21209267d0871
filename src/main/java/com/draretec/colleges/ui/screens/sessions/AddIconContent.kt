/*
 * Draws the filled Add icon, tinted with the scheme's primary color and given an Arabic content
 * description.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun AddIconContent(
    colorScheme: ColorScheme,
) {
    Icon(Icons.Default.Add, "إضافة", tint = colorScheme.primary)
}
