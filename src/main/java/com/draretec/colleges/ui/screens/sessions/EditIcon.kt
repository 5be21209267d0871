/*
 * Draws the edit glyph at 20 dp, tinted with onPrimary to match the add-student icon on a
 * primary-coloured background.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * إنشاء أيقونة التعديل
 */
@Composable
internal fun EditIcon(colorScheme: ColorScheme)
{
    // The description tells screen-reader users that the button edits the session's information,
    // not a student.
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = "تعديل معلومات الجلسة",
        modifier = Modifier.size(20.dp),
        tint = colorScheme.onPrimary
    )
}
