/*
 * Carries one student's leave entry between Android components; Parcelize generates its Parcelable
 * implementation.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * If no createdAt is passed, it falls back to the current time in epoch milliseconds when the
 * object is constructed.
 */
@Parcelize
data class PendingLeave(
    val id: String,
    val studentId: String,
    val studentName: String,
    val departmentId: String,
    val stageId: String?,
    val startDate: String,
    val endDate: String,
    val leaveType: String,
    val reason: String?,
    val createdAt: Long = System.currentTimeMillis()
) : Parcelable
