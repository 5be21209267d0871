package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel

internal class PrevQuestionAction(
    private val viewModel: ExamTakingViewModel
) : () -> Unit {
    override fun invoke() {
        // Delegates to previousQuestion with no index check of its own.
        viewModel.previousQuestion()
    }
}
