/*
 * Draws an export action's content as an 18 dp table icon, a 6 dp gap and a fixed Arabic label,
 * both tinted with the caller's exportColor rather than a theme role.
 */
package com.draretec.colleges.ui.screens.downloads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.FileCardExportContent(exportColor: Color) {
    // زر التصدير
    Icon(
        Icons.Default.TableChart, null,
        modifier = Modifier.size(18.dp),
        tint = exportColor
    )
    // The same 6 dp gap and 13 sp medium text appear in the delete and share variants, so the
    // action buttons look alike.
    Spacer(Modifier.width(6.dp))
    Text(
        "تصدير",
        color = exportColor,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}
