/*
 * Draws the department's student count as a stat card inside a lazy list item.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.School
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class StudentsStatItem(private val totalStudents: Int) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Int.toString gives the plain decimal form, so 1250 shows as 1250 without grouping.
        DepartmentStatCard(
            title = "الطلاب",
            value = totalStudents.toString(),
            icon = Icons.Default.School,
            color = Color(0xFF4CAF50),
        )
    }
}
