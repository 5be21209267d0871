/*
 * Draws the clear-all-filters button label as bold Arabic text. Its color is the error color from
 * the ColorScheme given at construction, so the color is not read from the theme during
 * composition.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class ClearAllFiltersButtonLabel(
    private val colorScheme: ColorScheme,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = "مسح جميع الفلاتر",
            color = colorScheme.error,
            fontWeight = FontWeight.Bold
        )
    }
}
