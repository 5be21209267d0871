/*
 * Draws a 20dp person-remove icon tinted with the given color scheme's error color.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun StudentAttendanceCardPresentIcon(colorScheme: androidx.compose.material3.ColorScheme) {
    // The content description gives screen readers a label, since the icon shows no text.
    Icon(
        imageVector = Icons.Default.PersonRemove,
        contentDescription = "تغييب",
        modifier = Modifier.size(20.dp),
        tint = colorScheme.error
    )
}
