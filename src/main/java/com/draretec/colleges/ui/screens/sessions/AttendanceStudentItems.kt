/*
 * Adds one lazy-list entry per student in the statistics, each drawn by
 * StudentStatisticsItemContent at that entry's index.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.lazy.LazyListScope
import com.draretec.colleges.data.models.AttendanceStatistics

/**
 * Adds a card for each student to the statistics list.
 */
internal class AttendanceStudentItems(
    private val statistics: AttendanceStatistics
) {
    operator fun invoke(scope: LazyListScope) {
        val items = statistics.students
        // A null key makes entries be tracked by position, and the content type is always null
        // through NullItemKey.
        scope.items(
            items.size,
            key = null,
            contentType = StudentContentType(NullItemKey, items)
        ) { index -> StudentStatisticsItemContent(items)(this, index) }
    }
}
