/*
 * List variant: forwards the exam id, the exam title and the given code, in that order, to
 * onShowSecretCode.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam

internal class ShowSecretCodeFromListAction(
    private val onShowSecretCode: (String, String, String) -> Unit,
    private val exam: Exam
) : (String) -> Unit {

    override fun invoke(code: String) {
        onShowSecretCode(exam.id, exam.title, code)
    }
}
