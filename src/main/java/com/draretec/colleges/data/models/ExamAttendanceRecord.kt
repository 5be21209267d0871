/*
 * Holds one recorded attendance entry, with Gson mapping the snake_case keys. fullName is its only
 * nullable field, and recordedAt stays an unparsed string.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class ExamAttendanceRecord(
    val id: String,
    @SerializedName("student_id") val studentId: String,
    @SerializedName("full_name") val fullName: String?,
    val barcode: String,
    @SerializedName("recorded_at") val recordedAt: String,
    val method: String
)
