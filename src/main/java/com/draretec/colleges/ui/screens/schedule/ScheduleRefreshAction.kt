/*
 * Reloads the schedule from cache and, when enabled, refreshes the local course names, then clears
 * the refreshing flag.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal class ScheduleRefreshAction(
    private val isStudent: Boolean,
    private val viewModel: ScheduleViewModel,
    private val shouldUseLocalCoursesForFilter: Boolean,
    private val showCompletedItems: MutableState<Boolean>,
    private val localCourseNames: MutableState<List<String>>,
    private val isRefreshing: MutableState<Boolean>
    ) {
        suspend fun refresh() {
            try {
                // Students never load completed items; everyone else follows the toggle's value as
                // read at call time, not at construction.
                val showCompleted = if (isStudent) false else showCompletedItems.value
                viewModel.loadScheduleFromCache(showCompleted)
                if (shouldUseLocalCoursesForFilter) {
                    val courses = viewModel.getAllLocalCourseNames()
                    localCourseNames.value = courses
                }
            } finally {
                // Runs even if loading throws, so the refreshing flag is cleared while the
                // exception still propagates to the caller.
                isRefreshing.value = false
            }
        }
    }
