/*
 * Fills a lazy row with a course filter header and then one filter chip per available course. The
 * chip whose course equals the selected course is shown as selected.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.StudentScannerState
import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

@OptIn(ExperimentalMaterial3Api::class)
internal class CourseRowBuilder(
    private val uiState: State<StudentScannerState>,
    private val viewModel: StudentScannerViewModel
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.item { CourseFilterHeader(uiState = uiState, viewModel = viewModel) }
        // The item count comes from the current list size, and each item looks up its course by
        // index in that same state.
        lazyRow.items(uiState.value.availableCourses.size) { index ->
            val course = uiState.value.availableCourses[index]
            FilterChip(
                selected = uiState.value.selectedCourse == course,
                onClick = CourseChipClick(viewModel, course),
                label = { CourseChipLabel(course) }
            )
        }
    }
}
