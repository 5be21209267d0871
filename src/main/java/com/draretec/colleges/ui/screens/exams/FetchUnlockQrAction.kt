/*
 * Takes a title and asks the view model to fetch the unlock QR for the bound exam. It then reports
 * the exam id and title to onShowUnlockQr.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsViewModel

internal class FetchUnlockQrAction(
    private val viewModel: ExamsViewModel,
    private val exam: Exam,
    private val onShowUnlockQr: (String, String) -> Unit,
) : (String) -> Unit {

    override fun invoke(title: String) {
        viewModel.fetchExamUnlockQr(exam.id)
        onShowUnlockQr(exam.id, title)
    }
}
