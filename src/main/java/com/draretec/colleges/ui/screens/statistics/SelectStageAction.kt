/*
 * Makes the click handler for picking a stage: it stores the stage, clears the section and course
 * below it, requests that stage's sections and moves the filter to step 2.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * Both lower selections are cleared before loading, so no section or course from an earlier stage
 * survives, while the department stays as chosen; a null stage id is passed on as an empty string.
 */
internal fun SelectStageAction(
    stage: Stage,
    viewModel: SessionsViewModel,
    selectedStageState: MutableState<Stage?>,
    selectedSectionState: MutableState<Section?>,
    selectedCourseState: MutableState<Course?>,
    currentFilterStepState: MutableState<Int>
): () -> Unit = {
    println("🔧 StatisticsScreen: تم اختيار المرحلة: ${stage.name} (ID: ${stage.id})")
    selectedStageState.value = stage
    selectedSectionState.value = null // Clear section
    selectedCourseState.value = null // Clear course
    println("🔧 StatisticsScreen: بدء تحميل الشعب للمرحلة: ${stage.id}")
    viewModel.loadStatsSections(stage.id ?: "")
    currentFilterStepState.value = 2 // Move to section selection
}
