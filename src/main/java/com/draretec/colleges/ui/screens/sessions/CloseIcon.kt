/*
 * Draws the close glyph tinted with onPrimary for primary-coloured surfaces; unlike the edit and
 * add-student icons it sets no size, so Icon's default size applies.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * إنشاء أيقونة الإغلاق
 */
@Composable
internal fun CloseIcon(colorScheme: ColorScheme)
{
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "إغلاق",
        tint = colorScheme.onPrimary
    )
}
