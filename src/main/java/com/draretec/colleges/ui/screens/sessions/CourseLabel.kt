/*
 * Draws the course field's placeholder label in the variant surface color at 60% opacity, with
 * right-to-left text direction for the Arabic wording.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun CourseLabel(
    colorScheme: ColorScheme
) {
    Text(
        text = "اختر المادة",
        color = colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        style = androidx.compose.ui.text.TextStyle(
            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
        )
    )
}
