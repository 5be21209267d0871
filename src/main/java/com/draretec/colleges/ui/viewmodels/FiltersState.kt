/*
 * Holds option lists for department, stage, section and course filters, each paired with its own
 * loading flag, plus one shared optional error message.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage

/**
 * Defaults give empty lists, nothing loading and no error.
 */
data class FiltersState(
    val departments: List<Department> = emptyList(),
    val stages: List<Stage> = emptyList(),
    val sections: List<Section> = emptyList(),
    val courses: List<Course> = emptyList(),

    val isLoadingDepartments: Boolean = false,
    val isLoadingStages: Boolean = false,
    val isLoadingSections: Boolean = false,
    val isLoadingCourses: Boolean = false,

    val errorMessage: String? = null
)
