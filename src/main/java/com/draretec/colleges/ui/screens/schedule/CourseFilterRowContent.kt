/*
 * Builds the items of a lazy list of course filters: a header, a FilterAllChip, then one
 * FilterChip per entry of uniqueCourses, in order. Each course chip shares
 * selectedCourseFilterState with the header and FilterAllChip, so a click stores that course, and
 * only the course chip equal to the stored value shows as selected.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.draretec.colleges.data.models.ScheduleItem

internal class CourseFilterRowContent(
    private val uniqueCourses: List<String>,
    private val selectedCourseFilterState: MutableState<String?>,
    private val shouldUseLocalCoursesForFilter: Boolean,
    private val activeItems: List<ScheduleItem>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRowScope: LazyListScope) {
        lazyRowScope.item { FilterHeader(selectedCourseFilterState) }
        lazyRowScope.item { FilterAllChip(selectedCourseFilterState) }
        lazyRowScope.items(uniqueCourses.size) { index ->
            val course = uniqueCourses[index]
            val count = if (shouldUseLocalCoursesForFilter) {
                // The label count is how many activeItems carry exactly this course title; two
                // matching items give 2, none give 0.
                activeItems.count { it.courseTitle == course }
            } else {
                activeItems.count { it.courseTitle == course }
            }
            val selected = selectedCourseFilterState.value == course
            val onClick = remember(course) { { selectedCourseFilterState.value = course } }
            FilterChip(selected = selected, onClick = onClick, label = { FilterChipLabel(count, course) })
        }
    }
}
