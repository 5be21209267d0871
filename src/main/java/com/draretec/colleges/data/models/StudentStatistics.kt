/*
 * Holds one student's attendance counts as read from JSON, and derives a whole-number percentage
 * that picks both the rating label and the color key using the same 75 and 50 thresholds.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class StudentStatistics(
    val id: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("total_sessions") val totalSessions: Int,
    @SerializedName("present_count") val presentCount: Int,
    @SerializedName("absent_count") val absentCount: Int,
    @SerializedName("other_section_count") val otherSectionCount: Int
) {
    /**
     * Truncates rather than rounds, so 2 present of 3 sessions gives 66; zero sessions gives 0
     * instead of dividing by zero.
     */
    val attendancePercentage: Int
        get() = if (totalSessions > 0) ((presentCount.toDouble() / totalSessions) * 100).toInt() else 0

    val status: String
        get() = when {
            attendancePercentage >= 75 -> "ممتاز"
            attendancePercentage >= 50 -> "متوسط"
            else -> "ضعيف"
        }

    val statusColor: String
        get() = when {
            attendancePercentage >= 75 -> "success"
            attendancePercentage >= 50 -> "warning"
            else -> "danger"
        }

    /**
     * Treats otherSectionCount as part of presentCount, so 10 present with 3 from another section
     * shows 7 regular and 3.
     */
    val attendanceDetails: String
        get() = if (otherSectionCount > 0) {
            "عادي: ${presentCount - otherSectionCount} | من غير شعبة: $otherSectionCount"
        } else {
            "عادي: $presentCount"
        }
}
