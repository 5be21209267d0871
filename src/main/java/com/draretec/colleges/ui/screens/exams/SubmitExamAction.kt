/*
 * Adapts the view model's submitExam into a plain callback for click handlers.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel

internal class SubmitExamAction(
    private val viewModel: ExamTakingViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.submitExam()
    }
}
