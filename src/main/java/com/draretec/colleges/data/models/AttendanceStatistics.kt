/*
 * Gson model for one section's attendance statistics, with per-student figures in students.
 * SerializedName maps the snake_case JSON keys; students has no annotation, so its JSON key is its
 * field name.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class AttendanceStatistics(
    @SerializedName("total_sessions") val totalSessions: Int,
    @SerializedName("total_students") val totalStudents: Int,
    @SerializedName("average_attendance") val averageAttendance: Double,
    @SerializedName("total_other_section") val totalOtherSection: Int,
    @SerializedName("department_name") val departmentName: String,
    @SerializedName("stage_name") val stageName: String,
    @SerializedName("section_name") val sectionName: String,
    @SerializedName("course_name") val courseName: String?,
    val students: List<StudentStatistics>
)
