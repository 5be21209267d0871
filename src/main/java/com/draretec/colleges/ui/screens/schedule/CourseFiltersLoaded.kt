/*
 * Handles the result of loading course filters. Each of the department, stage, course and section
 * lists goes unchanged to its own setter. Only after all four setter calls may the initial loading
 * flag change, so the lists are always passed on before loading can end.
 */
package com.draretec.colleges.ui.screens.schedule

import com.draretec.colleges.data.models.FilterCourse
import com.draretec.colleges.data.models.FilterDepartment
import com.draretec.colleges.data.models.FilterSection
import com.draretec.colleges.data.models.FilterStage

internal class CourseFiltersLoaded(
        private val availableDepartmentsDelegate: androidx.compose.runtime.MutableState<List<FilterDepartment>>,
        private val availableStagesDelegate: androidx.compose.runtime.MutableState<List<FilterStage>>,
        private val availableCoursesDelegate: androidx.compose.runtime.MutableState<List<FilterCourse>>,
        private val availableSectionsDelegate: androidx.compose.runtime.MutableState<List<FilterSection>>,
        private val isInitialLoadingDelegate: androidx.compose.runtime.MutableState<Boolean>
) : (List<FilterDepartment>, List<FilterStage>, List<FilterCourse>, List<FilterSection>) -> Unit {
    override fun invoke(departments: List<FilterDepartment>, stages: List<FilterStage>, courses: List<FilterCourse>, sections: List<FilterSection>) {
        setAvailableDepartments(availableDepartmentsDelegate, departments)
        setAvailableStages(availableStagesDelegate, stages)
        setAvailableCourses(availableCoursesDelegate, courses)
        setAvailableSections(availableSectionsDelegate, sections)
        // إيقاف التحميل عند أول نتيجة
        if (departments.isNotEmpty()) isInitialLoadingDelegate.value = false
    }
}
