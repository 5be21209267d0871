/*
 * Wraps a server reply with a success flag, a message and an optional list of attendance records.
 */
package com.draretec.colleges.data.models

data class ExamAttendanceHistoryResponse(
    val success: Boolean,
    val message: String,
    val data: List<ExamAttendanceRecord>? = null
)
