/*
 * Composable placeholder slot that shows a right-to-left hint in a faded tone of the scheme's
 * onSurfaceVariant color.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SearchPlaceholder(
    private val colorScheme: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Alpha 0.6 dims the hint below the clear icon's full-strength tint.
        Text(
            "بحث",
            color = colorScheme.onSurfaceVariant.copy(0.6f),
            style = androidx.compose.ui.text.TextStyle(
                textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
            ),
        )
    }
}
