/*
 * Reads the state on each call and returns the one-based question position over the question
 * count; for example, index 4 of 10 gives 0.5.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.ExamTakingUiState

class ProgressFraction(private val uiState:State<ExamTakingUiState>) : Function0<Float> {
    override fun invoke(): Float =
        (uiState.value.currentQuestionIndex + 1).toFloat() / uiState.value.questionsMetadata.size
}
