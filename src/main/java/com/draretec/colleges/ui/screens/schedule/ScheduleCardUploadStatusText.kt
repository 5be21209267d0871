/*
 * Shows a bold 16.sp message whose text and colour depend on whether the last upload succeeded.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun ScheduleCardUploadStatusText(uploadSuccess: MutableState<Boolean>) {
    // uploadSuccess.value is read during composition, so changing it recomposes this text. True
    // gives the first fixed string in green, and false gives the second fixed string in red.
    Text(
        text = if (uploadSuccess.value) "\u062a\u0645 \u0627\u0644\u0631\u0641\u0639 \u0628\u0646\u062c\u0627\u062d"
        else "\u0641\u0634\u0644 \u0627\u0644\u0631\u0641\u0639",
        color = if (uploadSuccess.value) Color(0xFF4CAF50) else Color.Red,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}
