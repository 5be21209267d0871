/*
 * Holds the attendance statistics payload for one department, stage and section. Gson fills it,
 * with SerializedName mapping the snake_case JSON keys to these properties.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only courseName and message are declared nullable, so only their absence is expected by the
 * type; students carries the per-student breakdown.
 */
data class AttendanceStatisticsResponse(
    val success: Boolean,
    @SerializedName("total_sessions") val totalSessions: Int,
    @SerializedName("total_students") val totalStudents: Int,
    @SerializedName("average_attendance") val averageAttendance: Double,
    @SerializedName("total_other_section") val totalOtherSection: Int,
    @SerializedName("department_name") val departmentName: String,
    @SerializedName("stage_name") val stageName: String,
    @SerializedName("section_name") val sectionName: String,
    @SerializedName("course_name") val courseName: String?,
    val students: List<StudentStatistics>,
    val message: String?
)
