/*
 * Immutable screen state for exporting sessions: busy flags, export progress with status text,
 * dropdown option lists with their current selections, and optional error and success messages.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Stage

/**
 * Every field has a default, so an empty constructor call gives an idle state with nothing
 * selected and no messages.
 */
data class ExportSessionsUiState(
    val isLoading: Boolean = false,
    val isExporting: Boolean = false,
    val exportProgress: Double = 0.0,
    val exportStatusText: String = "",

    // Dropdown data
    val departments: List<Department> = emptyList(),
    val stages: List<Stage> = emptyList(),
    val courses: List<Course> = emptyList(),

    // Selected values
    val selectedDepartment: Department? = null,
    val selectedStage: Stage? = null,
    val selectedCourse: Course? = null,

    val errorMessage: String? = null,
    val successMessage: String? = null
)
