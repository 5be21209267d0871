/*
 * Adds one lazy item per student in the statistics, each drawn as a StudentStatisticsCard, so
 * cards compose only when scrolled into view.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.draretec.colleges.data.models.AttendanceStatistics

@Suppress("FunctionName")
internal fun LazyListScope.StudentsListContent(statistics: AttendanceStatistics) {
    items(statistics.students) { student ->
        StudentStatisticsCard(student = student)
    }
}
