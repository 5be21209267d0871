/*
 * Gson model of one question, mapping snake_case JSON keys onto properties; it carries the
 * question text, marks and order, plus an optional answer key and the student's result.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

/**
 * correctAnswer and the three student fields are nullable and hold values only when the JSON
 * includes them.
 */
data class Question(
    val id: String,
    @SerializedName("type") val type: QuestionType,
    @SerializedName("question_text") val text: String,
    @SerializedName("media_url") val mediaUrl: String? = null,
    val options: List<String>? = null,
    val marks: Double,
    @SerializedName("order_index") val orderIndex: Int,
    @SerializedName("correct_answer") val correctAnswer: String? = null,
    @SerializedName("student_answer") val studentAnswer: String? = null,
    @SerializedName("student_is_correct") val studentIsCorrect: Boolean? = null,
    @SerializedName("student_score") val studentScore: Double? = null
)
