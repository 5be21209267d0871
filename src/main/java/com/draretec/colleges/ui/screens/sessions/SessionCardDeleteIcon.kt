/*
 * Draws the delete control on a session card: a small progress spinner while a delete is running,
 * and a delete icon otherwise, both tinted with the theme's error color.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SessionCardDeleteIcon(
    private val isDeleting: Boolean,
    private val colorScheme: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isDeleting is fixed when the object is built, so a new instance is needed for the
        // spinner and icon to swap.
        if (isDeleting) {
            // The spinner is 18dp with a 2dp stroke, slightly smaller than the 20dp icon it
            // replaces.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = colorScheme.error,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "حذف الجلسة",
                modifier = Modifier.size(20.dp),
                tint = colorScheme.error,
            )
        }
    }
}
