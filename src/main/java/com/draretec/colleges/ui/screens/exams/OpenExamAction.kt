/*
 * Navigates to the bound exam by id, always passing false as the flag argument.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam

internal class OpenExamAction(
    private val onNavigateToExam: (String, Boolean) -> Unit,
    private val exam: Exam
) : () -> Unit {

    override fun invoke() {
        onNavigateToExam(exam.id, false)
    }
}
