/*
 * Shows a given string as small monospace text in a fixed colour, with padding around it.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.ScheduleCardTechnicalPartText(technicalPart: String) {
    // The 8.dp padding applies to all four sides, and the text is 11.sp.
    Text(
        text = technicalPart,
        modifier = Modifier.padding(8.dp),
        color = Color(0xFFD32F2F),
        fontSize = 11.sp,
        fontFamily = FontFamily.Monospace
    )
}
