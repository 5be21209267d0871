/*
 * Holds one exam as Gson maps it from snake_case JSON keys. Flags such as isActive, oneWayMode and
 * preventScreenshot arrive as Int values, not Booleans. attemptStatus is the only property that
 * can be reassigned after the object is built.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

/**
 * startAt and resultReleaseAt are kept as unparsed strings, and the optional fields default to
 * null.
 */
data class Exam(
    val id: String,
    val title: String,
    @SerializedName("course_name") val courseName: String?,
    @SerializedName("exam_type") val examType: ExamType,
    @SerializedName("start_at") val startAt: String,
    @SerializedName("duration_minutes") val durationMinutes: Int,
    @SerializedName("is_active") val isActive: Int,
    @SerializedName("attempt_status") var attemptStatus: String? = null,
    @SerializedName("result_release_at") val resultReleaseAt: String? = null,
    @SerializedName("total_marks") val totalMarks: Double? = null,
    @SerializedName("pass_marks") val passMarks: Double? = null,
    @SerializedName("allow_single_device") val allowSingleDevice: Int? = null,
    @SerializedName("prevent_screenshot") val preventScreenshot: Int? = null,
    @SerializedName("max_exit_count") val maxExitCount: Int? = null,
    @SerializedName("unlock_code") val unlockCode: String? = null,
    @SerializedName("one_way_mode") val oneWayMode: Int? = null,
    @SerializedName("is_present") val isPresent: Boolean? = true
)
{
    /**
     * Only an exact value of 1 counts as one-way; null, 0 or any other number gives false.
     */
    val isOneWay: Boolean get() = oneWayMode == 1
}
