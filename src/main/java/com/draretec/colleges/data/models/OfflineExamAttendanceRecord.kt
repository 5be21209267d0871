/*
 * Wraps a RecordExamAttendanceRequest with its own id, studentName and Long timestamp.
 */
package com.draretec.colleges.data.models

data class OfflineExamAttendanceRecord(
    val id: String,
    val request: RecordExamAttendanceRequest,
    val studentName: String,
    val timestamp: Long
)
