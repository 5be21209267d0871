/*
 * Makes the click handler for picking a section: it stores the section, clears the course,
 * requests that section's courses and moves the filter to step 3.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * Clearing the course keeps one chosen under an earlier section from staying selected; a null
 * section id goes to the view model as an empty string.
 */
internal fun SelectSectionAction(
    section: Section,
    viewModel: SessionsViewModel,
    selectedSectionState: MutableState<Section?>,
    selectedCourseState: MutableState<Course?>,
    currentFilterStepState: MutableState<Int>
): () -> Unit = {
    println("🔧 StatisticsScreen: تم اختيار الشعبة: ${section.name} (ID: ${section.id})")
    selectedSectionState.value = section
    selectedCourseState.value = null // Clear course
    println("🔧 StatisticsScreen: بدء تحميل المواد للشعبة: ${section.id}")
    viewModel.loadStatsCourses(section.id ?: "")
    currentFilterStepState.value = 3 // Move to course selection
}
