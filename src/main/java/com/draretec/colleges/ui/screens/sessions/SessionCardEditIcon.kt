/*
 * Draws the edit icon for a session card at 20dp, tinted with the theme's primary color, with an
 * Arabic content description for screen readers.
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

internal class SessionCardEditIcon(
    private val colorScheme: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Uses the same 20dp size as the delete icon so both card actions line up.
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "تعديل الجلسة",
            modifier = Modifier.size(20.dp),
            tint = colorScheme.primary,
        )
    }
}
