/*
 * Steps the statistics filter wizard back by one level. It clears every choice made at the step it
 * returns to and at any later step, so no earlier selection survives below the current level.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage


internal class FilterStepBackAction (
    val currentFilterStep: MutableState<Int>,
    val selectedStage: MutableState<Stage?>,
    val selectedSection: MutableState<Section?>,
    val selectedCourse: MutableState<Course?>
): Function0<Unit> {
    override fun invoke() {
        // The step is decremented before the match, so each branch names the step being returned
        // to. For example, from step 2 the step becomes 1, which clears section and course but
        // keeps the stage.
        currentFilterStep.value--
        when (currentFilterStep.value) {
            0 -> {
                selectedStage.value = null
                selectedSection.value = null
                selectedCourse.value = null
            }
            1 -> {
                selectedSection.value = null
                selectedCourse.value = null
            }
            2 -> {
                selectedCourse.value = null
            }
        }
    }
}
