/*
 * Click handler that starts an attendance-statistics export for the selected department, stage,
 * section and course. It first raises the shared isExporting flag and then calls the view model.
 * It does nothing unless all four selections are set.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

class ExportStatisticsAction(
    private val viewModel: SessionsViewModel,
    private val selectedDepartment: MutableState<Department?>,
    private val selectedStage: MutableState<Stage?>,
    private val selectedSection: MutableState<Section?>,
    private val selectedCourse: MutableState<Course?>,
    private val isExporting: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // If any selection is null the click is a silent no-op, and isExporting stays unchanged.
        if (selectedDepartment.value != null && selectedStage.value != null &&
            selectedSection.value != null && selectedCourse.value != null) {
            // Set before the call so the indicator switches at once; nothing in this class ever
            // sets it back to false.
            isExporting.value = true
            // A selected item whose id is null is still exported, with an empty string as its id;
            // the last two positional arguments are always "general" and null.
            viewModel.exportAttendanceStatistics(
                departmentId = selectedDepartment.value!!.id ?: "",
                stageId = selectedStage.value!!.id ?: "",
                sectionId = selectedSection.value!!.id ?: "",
                courseId = selectedCourse.value!!.id ?: "",
                "general",
                null
            )
        }
    }
}
