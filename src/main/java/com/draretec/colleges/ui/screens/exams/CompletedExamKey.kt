/*
 * Builds a list key for an exam by prefixing its id with completed_.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam
import kotlin.jvm.internal.Lambda

object CompletedExamKey : Lambda<String>(1), Function1<Exam, String> {
    override fun invoke(it: Exam): String = "completed_" + it.id
}
