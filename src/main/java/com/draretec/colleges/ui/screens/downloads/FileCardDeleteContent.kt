/*
 * Draws a delete action's content as an 18 dp Delete icon, a 6 dp gap and a fixed Arabic label,
 * with the icon and label tinted in the theme's error color.
 */
package com.draretec.colleges.ui.screens.downloads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver means this can only be called inside a Row content lambda, which places
 * the three children side by side.
 */
@Composable
fun RowScope.FileCardDeleteContent(colorScheme: ColorScheme) {
    // زر الحذف
    Icon(
        Icons.Default.Delete, null,
        modifier = Modifier.size(18.dp),
        tint = colorScheme.error
    )
    Spacer(Modifier.width(6.dp))
    Text(
        "حذف",
        color = colorScheme.error,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}
