/*
 * Draws the department's teacher count as a stat card inside a lazy list item.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class TeachersStatItem(private val totalTeachers: Int) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Same card layout as the student item; only the title, icon, colour and count differ.
        DepartmentStatCard(
            title = "الأساتذة",
            value = totalTeachers.toString(),
            icon = Icons.Default.People,
            color = Color(0xFF007AFF),
        )
    }
}
