/*
 * Draws the clear-dates button label as Arabic text in the error color from the given ColorScheme,
 * at normal weight where the clear-all label is bold.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ClearDatesButtonLabel(
    private val colorScheme: ColorScheme,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = "مسح فلتر التاريخ",
            color = colorScheme.error
        )
    }
}
