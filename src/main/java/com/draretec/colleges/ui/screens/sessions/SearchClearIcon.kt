/*
 * Composable slot that draws a small clear glyph whose tint comes from the color scheme given at
 * construction.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SearchClearIcon(
    private val colorScheme: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Sized at 18 dp and tinted onSurfaceVariant, the same base color the search placeholder
        // fades.
        Icon(
            Icons.Default.Clear,
            contentDescription = "مسح البحث",
            modifier = Modifier.size(18.dp),
            tint = colorScheme.onSurfaceVariant,
        )
    }
}
