/*
 * Same download handler as the other action: on invoke it passes the bound exam's id to
 * downloadExam.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsViewModel

internal class DownloadExamFromListAction(
    private val viewModel: ExamsViewModel,
    private val exam: Exam
) : () -> Unit {

    override fun invoke() {
        viewModel.downloadExam(exam.id)
    }
}
