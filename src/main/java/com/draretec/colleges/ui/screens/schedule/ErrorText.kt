/*
 * Draws the given error message in the supplied color scheme's onErrorContainer color, padded 12
 * dp on every side.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ErrorText(error: String, colorScheme: ColorScheme) {
    Text(error, color = colorScheme.onErrorContainer, modifier = Modifier.padding(12.dp))
}
