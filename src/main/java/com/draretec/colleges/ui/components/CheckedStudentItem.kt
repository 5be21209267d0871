/*
 * Renders one scanned student, chosen from items by index, as small green text with a check mark.
 * The index must lie within the list's bounds.
 */
package com.draretec.colleges.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * List item for scanned students
 */
@Composable
internal fun LazyItemScope.CheckedStudentItem(
    items: List<String>,
    index: Int
) {
    val student = items[index]
    Text(
        text = "✓ $student",
        color = Color(0xFF4CAF50),
        fontSize = 12.sp
    )
}
