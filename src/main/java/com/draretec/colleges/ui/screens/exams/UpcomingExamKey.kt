/*
 * Maps an exam to the key upcoming_ plus its id, e.g. upcoming_42.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam

internal object UpcomingExamKey : (Exam) -> String {

    override fun invoke(exam: Exam): String {
        return "upcoming_" + exam.id
    }
}
