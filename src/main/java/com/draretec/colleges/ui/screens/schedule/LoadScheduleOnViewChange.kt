/*
 * Reloads the cached schedule when the display state changes, reading the show-completed setting
 * at call time.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal suspend fun loadScheduleOnViewChange(
    viewModel: ScheduleViewModel,
    showCompletedItems: MutableState<Boolean>
) {
    // Failures are printed, not rethrown.
    try {
        viewModel.loadScheduleFromCache(showCompletedItems.value)
    } catch (e: Exception) {
        println("خطأ في تحديث الجدول عند تغيير حالة العرض: ${e.message}")
    }
}
