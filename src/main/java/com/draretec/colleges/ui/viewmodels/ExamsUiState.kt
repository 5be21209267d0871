package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.data.models.ProfileData

/**
 * currentTime is read from the clock at construction; copy() keeps the old value unless a new one
 * is passed.
 */
data class ExamsUiState(
    val exams: List<Exam> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val badgeCount: Int = 0,
    val isTimeVerified: Boolean = true,
    val isClockManipulated: Boolean = false,
    val currentTime: Long = System.currentTimeMillis(),
    val userRole: String? = null,
    val unlockQrData: String? = null,
    val profileData: ProfileData? = null
)
