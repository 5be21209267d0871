/*
 * Refresh handler with two paths. With all four filters chosen, it reloads attendance statistics
 * for that same selection. Otherwise it reloads the statistics departments through the view model.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

class ReloadStatisticsAction(
    private val viewModel: SessionsViewModel,
    private val selectedDepartment: MutableState<Department?>,
    private val selectedStage: MutableState<Stage?>,
    private val selectedSection: MutableState<Section?>,
    private val selectedCourse: MutableState<Course?>
) : () -> Unit {
    override fun invoke() {
        // Only a full selection counts: with department and stage set but section null, for
        // example, the else branch runs.
        if (selectedDepartment.value != null && selectedStage.value != null &&
            selectedSection.value != null && selectedCourse.value != null) {
            println("\ud83d\udd27 StatisticsScreen: \u0625\u0639\u0627\u062f\u0629 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0625\u062d\u0635\u0627\u0626\u064a\u0627\u062a \u0628\u0646\u0641\u0633 \u0627\u0644\u0641\u0644\u0627\u062a\u0631 \u0627\u0644\u0645\u062e\u062a\u0627\u0631\u0629")
            // Unlike the export action, this path sets no busy flag, and null ids are sent as
            // empty strings.
            viewModel.loadAttendanceStatistics(
                departmentId = selectedDepartment.value!!.id ?: "",
                stageId = selectedStage.value!!.id ?: "",
                sectionId = selectedSection.value!!.id ?: "",
                courseId = selectedCourse.value!!.id ?: ""
            )
        } else {
            // Logs to the console, then reloads departments while leaving the current selections
            // as they are.
            println("\ud83d\udd27 StatisticsScreen: \u0625\u0639\u0627\u062f\u0629 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0623\u0642\u0633\u0627\u0645")
            viewModel.loadStatsDepartments()
        }
    }
}
