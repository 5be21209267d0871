/*
 * Draws a fixed 20 dp edit icon tinted with the colour scheme's primary colour for the personal
 * information section.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PersonalInfoEditIcon(
    colorScheme: ColorScheme
) {
    // The content description stays fixed because this icon has one meaning, unlike the password
    // toggle.
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = "تعديل",
        modifier = Modifier.size(20.dp),
        tint = colorScheme.primary
    )
}
