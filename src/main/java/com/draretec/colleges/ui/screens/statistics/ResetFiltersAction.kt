/*
 * Returns the statistics screen to its starting state. It clears the department, stage, section
 * and course choices, rewinds the wizard to step 0, and asks the view model to drop its statistics
 * error and data.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.ui.viewmodels.SessionsViewModel


internal class ResetFiltersAction (
    val viewModel: SessionsViewModel,
    val selectedDepartment: MutableState<Department?>,
    val selectedStage: MutableState<Stage?>,
    val selectedSection: MutableState<Section?>,
    val selectedCourse: MutableState<Course?>,
    val currentFilterStep: MutableState<Int>,
    val showFilters: MutableState<Boolean>
): Function0<Unit> {
    override fun invoke() {
        selectedDepartment.value = null
        selectedStage.value = null
        selectedSection.value = null
        selectedCourse.value = null
        currentFilterStep.value = 0
        viewModel.clearStatisticsError()
        viewModel.clearStatisticsData()
        // The filter panel is opened again last, so the user lands on a fresh department step
        // rather than on an empty, hidden view.
        showFilters.value = true
    }
}
