/*
 * Carries attendance counts and overall totals as one value that can travel inside a Bundle or
 * Intent.
 */
package com.draretec.colleges.ui.screens.profile

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code, and every count defaults to null, so a missing count stays
 * distinct from zero.
 */
@Parcelize
data class AttendancePayload(
    val total_lectures: Int? = null,
    val attended: Int? = null,
    val absent: Int? = null,
    val late_slight: Int? = null,
    val late_heavy: Int? = null,
    val late_extreme: Int? = null,
    val other_section: Int? = null,
    val overridden: Int? = null,
    val expulsions: Int? = null,
    val violations: Int? = null,
    val total_teachers: Int? = null,
    val total_departments: Int? = null,
    val total_universities: Int? = null,
    val total_courses: Int? = null,
    val total_students: Int? = null,
    val total_sessions: Int? = null
) : Parcelable
