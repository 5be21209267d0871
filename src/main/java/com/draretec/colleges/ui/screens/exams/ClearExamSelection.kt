/*
 * Wraps the view model's exam deselection as a no-argument callback by passing null to selectExam.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.ui.viewmodels.ExamAttendanceViewModel

internal class ClearExamSelection(
    private val viewModel: ExamAttendanceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectExam(null)
    }
}
