/*
 * Shows a dimmed line counting the scanned students beyond the five that are displayed. With 8
 * scanned it shows 3, so it only makes sense when more than five exist.
 */
package com.draretec.colleges.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Indicator for more items
 */
@Composable
internal fun LazyItemScope.ScannedStudentsOverflowItem(
    scannedStudents: List<String>
) {
    Text(
        text = "... و ${scannedStudents.size - 5} طالب آخر",
        color = Color.White.copy(alpha = 0.7f),
        fontSize = 11.sp
    )
}
