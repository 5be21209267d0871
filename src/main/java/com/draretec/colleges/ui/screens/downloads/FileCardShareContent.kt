/*
 * Draws a share action's content as an 18 dp Share icon, a 6 dp gap and a fixed Arabic label, both
 * tinted with the theme's primary color.
 */
package com.draretec.colleges.ui.screens.downloads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Takes the whole ColorScheme but reads only primary, and as a RowScope extension it must be
 * called inside a Row.
 */
@Composable
fun RowScope.FileCardShareContent(colorScheme: ColorScheme) {
    // زر المشاركة
    Icon(
        Icons.Default.Share, null,
        modifier = Modifier.size(18.dp),
        tint = colorScheme.primary
    )
    Spacer(Modifier.width(6.dp))
    // The icon passes a null content description, so this label is the only text naming the
    // action.
    Text(
        "مشاركة",
        color = colorScheme.primary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}
