/*
 * Wraps a server reply carrying one session and its students' attendance records.
 */
package com.draretec.colleges.data.models

data class SessionAttendanceResponse(
    val success: Boolean,
    val session: Session?,
    val students: List<SessionAttendance>?,
    val message: String?
)
