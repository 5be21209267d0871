/*
 * Parcelable wrapper for a student-list reply: a success flag plus optional students, message and
 * count.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StudentsResponse(
    val success: Boolean,
    val data: List<Student>? = null,
    val message: String? = null,
    val count: Int? = null
) : Parcelable
