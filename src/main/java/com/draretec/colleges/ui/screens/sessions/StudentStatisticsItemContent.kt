/*
 * Renders the card for item i of an untyped list. Each item must be a StudentStatistics, or the
 * cast throws, and i must be in range.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.draretec.colleges.data.models.StudentStatistics

/**
 * Student card content composable.
 */
internal class StudentStatisticsItemContent(
    private val items: List<*>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val student = items[i] as StudentStatistics
        StudentStatisticsCard(student)
    }
}
