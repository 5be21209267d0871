package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.CourseStatistics

/**
 * حالة إحصائيات الطالب
 */
data class StudentStatisticsState(
    val isLoading: Boolean = false,
    val statistics: List<CourseStatistics> = emptyList(),
    val errorMessage: String? = null,
    val isOffline: Boolean = false,
    val lastUpdateTime: Long = 0L
)
