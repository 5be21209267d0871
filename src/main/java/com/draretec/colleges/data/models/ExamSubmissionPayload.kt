/*
 * Gson-mapped body sent when an exam is submitted: the exam id and answer list are required, while
 * violations, the forced flag, unlock code and device id are optional and use snake_case JSON
 * keys.
 */
package com.draretec.colleges.data.models

data class ExamSubmissionPayload(
    @com.google.gson.annotations.SerializedName("exam_id")
    val examId: String,
    val answers: List<AnswerPayload>,
    val violations: List<Violation>? = null,
    @com.google.gson.annotations.SerializedName("is_forced")
    val isForced: Boolean? = null,
    @com.google.gson.annotations.SerializedName("unlock_code")
    val unlockCode: String? = null,
    @com.google.gson.annotations.SerializedName("device_id")
    val deviceId: String? = null
)
