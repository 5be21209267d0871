/*
 * Gson-mapped reply to an exam submission: a success flag, a message and an optional attendance
 * record.
 */
package com.draretec.colleges.data.models

data class ExamSubmitResponse(
    val success: Boolean,
    val message: String,
    val data: ExamAttendanceRecord? = null
)
