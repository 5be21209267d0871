/*
 * Makes the click handler for picking a course, the last step after department, stage and section.
 * It stores the course and, when the other three are already set, asks the view model for
 * attendance statistics. Unlike the stage and section handlers, it clears nothing and leaves the
 * filter step as it is.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * The other selections are read when the handler runs, not when it is built, so choices made in
 * between are seen.
 */
internal fun SelectCourseAction(
    course: Course,
    viewModel: SessionsViewModel,
    selectedCourseState: MutableState<Course?>,
    selectedDepartmentState: MutableState<Department?>,
    selectedStageState: MutableState<Stage?>,
    selectedSectionState: MutableState<Section?>
): () -> Unit = {
    println("🔧 StatisticsScreen: تم اختيار المادة: ${course.name} (ID: ${course.id})")
    selectedCourseState.value = course
    val selectedDepartment = selectedDepartmentState.value
    val selectedStage = selectedStageState.value
    val selectedSection = selectedSectionState.value
    // Statistics load automatically once the whole filter chain is chosen
    if (selectedDepartment != null && selectedStage != null && selectedSection != null) {
        // If any of the three is still null, only the course is stored and nothing is loaded.
        println("🔧 StatisticsScreen: تحميل الإحصائيات تلقائياً")
        // Any null id is sent as an empty string; the course id comes from the parameter rather
        // than from selectedCourseState.
        viewModel.loadAttendanceStatistics(
            selectedDepartment.id ?: "",
            selectedStage.id ?: "",
            selectedSection.id ?: "",
            course.id ?: ""
        )
    }
}
