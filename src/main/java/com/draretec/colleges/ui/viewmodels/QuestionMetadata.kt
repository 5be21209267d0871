package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.QuestionType

/**
 * معلومات عن سؤال في الأداة
 */
data class QuestionMetadata(
    val id: String,
    val marks: Double,
    val type: QuestionType
)
