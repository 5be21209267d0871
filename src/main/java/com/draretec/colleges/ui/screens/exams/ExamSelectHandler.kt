/*
 * Passes a chosen exam straight to the view model's selectExam.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamAttendanceViewModel

internal class ExamSelectHandler(
    private val viewModel: ExamAttendanceViewModel,
) : Function1<Exam, Unit> {
    override fun invoke(exam: Exam) {
        viewModel.selectExam(exam)
    }
}
