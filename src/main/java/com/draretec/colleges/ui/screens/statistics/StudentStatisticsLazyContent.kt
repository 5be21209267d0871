/*
 * Fills the statistics screen's lazy list from a filtered course list, a state holder and six
 * precomputed totals. Items are added in order: an offline banner, the overall totals card, one
 * row per course, then an empty-state message. The totals are fixed when the object is built,
 * while the state is read each time the list content runs.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

import com.draretec.colleges.data.models.CourseStatistics
import com.draretec.colleges.ui.viewmodels.StudentStatisticsState

internal class StudentStatisticsLazyContent(
    private val filteredStatistics: List<CourseStatistics>,
    private val state: State<StudentStatisticsState>,
    private val totalAttended: Int,
    private val totalAbsent: Int,
    private val totalAttendedHours: Int,
    private val totalAbsentHours: Int,
    private val totalExpulsions: Int,
    private val totalViolations: Int
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The banner checks the unfiltered statistics, so it can show even when the filter leaves
        // no rows, but never when offline with no data.
        if (state.value.isOffline && state.value.statistics.isNotEmpty()) {
            lazyColumn.item { OfflineBanner() }
        }

        // The totals card appears only when at least one course passes the filter.
        if (filteredStatistics.isNotEmpty()) {
            val overallItem = OverallStatisticsItem(
                totalAttended = totalAttended,
                totalAbsent = totalAbsent,
                totalAttendedHours = totalAttendedHours,
                totalAbsentHours = totalAbsentHours,
                totalExpulsions = totalExpulsions,
                totalViolations = totalViolations
            )
            lazyColumn.item {
                overallItem()
            }
        }

        val items = filteredStatistics
        val itemContent = CourseStatisticsItem(items)
        lazyColumn.items(
            count = items.size,
            key = null,
            contentType = IndexedNoContentType(items)
        ) { index ->
            itemContent(this, index)
        }

        // Shown only after loading ends with nothing to list.
        if (filteredStatistics.isEmpty() && !state.value.isLoading) {
            lazyColumn.item {
                EmptyStats()
            }
        }
    }
}
