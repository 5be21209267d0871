/*
 * Reloads the cached schedule when the day changes, honouring the show-completed setting.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal suspend fun loadScheduleOnDayChange(
    viewModel: ScheduleViewModel,
    showCompletedItems: MutableState<Boolean>
) {
    // Exceptions are printed and swallowed rather than passed to the caller.
    try {
        viewModel.loadScheduleFromCache(showCompletedItems.value)
    } catch (e: Exception) {
        println("خطأ في تحديث الجدول عند تغيير اليوم: ${e.message}")
    }
}
