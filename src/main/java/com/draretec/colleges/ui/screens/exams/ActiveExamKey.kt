/*
 * Maps an exam to the key active_ plus its id, e.g. active_42.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam

internal object ActiveExamKey : (Exam) -> String {

    override fun invoke(exam: Exam): String {
        return "active_" + exam.id
    }
}
