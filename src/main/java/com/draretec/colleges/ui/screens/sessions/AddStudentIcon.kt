/*
 * Draws the add-student glyph at 20 dp. It is tinted with the scheme's onPrimary colour, so it is
 * meant to sit on a primary-coloured surface such as a button.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * إنشاء أيقونة إضافة طالب
 */
@Composable
internal fun AddStudentIcon(colorScheme: ColorScheme)
{
    // The Arabic content description is what screen readers announce for this icon.
    Icon(
        imageVector = Icons.Default.PersonAdd,
        contentDescription = "إضافة طالب",
        modifier = Modifier.size(20.dp),
        tint = colorScheme.onPrimary
    )
}
