/*
 * Draws a row of filter chips: one chip for all courses, then one per entry of availableCourses.
 * All chips are bound to the shared selectedCourse state, which the chip actions write and each
 * recomposition reads to mark the selected chip.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CourseFilterChipsContent(
    private val availableCourses: List<String>,
    private val selectedCourse: MutableState<String?>
) {

    @Composable
    operator fun invoke() {
        // A null selection means no course filter, so the first chip shows as selected.
        val allSelected = selectedCourse.value == null
        val allAction = remember { ClearSelectedCourseAction(selectedCourse) }
        FilterChip(
            selected = allSelected,
            onClick = allAction,
            label = ExamsScreenLambda6,
            modifier = Modifier.padding(horizontal = 2.dp)
        )
        for (course in availableCourses) {
            val isSelected = selectedCourse.value == course
            // Keyed by course, so each chip keeps its own action across recompositions and a
            // changed course gets a new one.
            val onClick = remember(course) { CourseChipAction(course, selectedCourse) }
            FilterChip(
                selected = isSelected,
                onClick = onClick,
                label = CourseChipLabel(course),
                modifier = Modifier.padding(horizontal = 2.dp)
            )
        }
    }
}
