/*
 * Gson-mapped body of an exam download: the exam, its questions and total score, plus optional
 * payload, key box and k_exam_master strings under snake_case keys.
 */
package com.draretec.colleges.data.models

data class ExamDownloadResponse(
    val exam: Exam? = null,
    val questions: List<Question>? = null,
    @com.google.gson.annotations.SerializedName("total_score")
    val totalScore: Double? = null,
    val payload: String? = null,
    @com.google.gson.annotations.SerializedName("key_box")
    val keyBox: String? = null,
    @com.google.gson.annotations.SerializedName("k_exam_master")
    val kExamMaster: String? = null
)
