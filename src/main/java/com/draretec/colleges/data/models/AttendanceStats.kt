/*
 * Parcelable attendance and platform counts read by Gson. Every field is nullable, so a count the
 * server leaves out stays null instead of zero.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The snake_case keys map through SerializedName; fields without it must match the JSON key
 * exactly.
 */
@Parcelize
data class AttendanceStats(
    @SerializedName("total_lectures") val totalLectures: Int? = null,
    val attended: Int? = null,
    val absent: Int? = null,
    @SerializedName("late_slight") val lateSlight: Int? = null,
    @SerializedName("late_heavy") val lateHeavy: Int? = null,
    @SerializedName("late_extreme") val lateExtreme: Int? = null,
    @SerializedName("other_section") val otherSection: Int? = null,
    val overridden: Int? = null,
    val expulsions: Int? = null,
    val violations: Int? = null,
    @SerializedName("total_teachers") val totalTeachers: Int? = null,
    @SerializedName("total_departments") val totalDepartments: Int? = null,
    @SerializedName("total_universities") val totalUniversities: Int? = null,
    @SerializedName("total_courses") val totalCourses: Int? = null,
    @SerializedName("total_students") val totalStudents: Int? = null,
    @SerializedName("total_sessions") val totalSessions: Int? = null
) : Parcelable
