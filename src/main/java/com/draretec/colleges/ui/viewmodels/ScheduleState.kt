package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.ScheduleItem

/**
 * حالة الجدول الدراسي
 * يحتوي على جميع المعلومات المطلوبة لعرض الجدول الدراسي
 */
data class ScheduleState(
    val scheduleItems: List<ScheduleItem> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val showCompleted: Boolean = false
)
