/*
 * Draws the search field's placeholder as right-to-left text in the theme's onSurfaceVariant
 * color. Only that color's alpha changes, to 0.6, so the hint looks fainter than typed input.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection

internal class SearchFieldPlaceholder(
    private val colorScheme: ColorScheme
) {
    @Composable
    operator fun invoke() {
        Text(
            "البحث عن اسم الطالب أو رقمه...",
            color = colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
    }
}
