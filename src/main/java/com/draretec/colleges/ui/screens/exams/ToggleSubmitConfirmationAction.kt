/*
 * Despite the toggle name, each call passes false to toggleSubmitConfirmation rather than flipping
 * a value.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel

internal class ToggleSubmitConfirmationAction(
    private val viewModel: ExamTakingViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSubmitConfirmation(false)
    }
}
