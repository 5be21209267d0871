/*
 * Starts a cache-backed schedule load where the viewer's role and a toggle state decide whether
 * completed items are included.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal suspend fun loadSchedule(
    isStudent: Boolean,
    viewModel: ScheduleViewModel,
    showCompletedItems: MutableState<Boolean>
) {
    try {
        // Students never see completed items
        val includeCompleted = if (isStudent) false else showCompletedItems.value
        viewModel.loadScheduleFromCache(includeCompleted)
    } catch (e: Exception) {
        // Exceptions end here, so callers never see a failure, and only the message is printed.
        println("خطأ في تحميل الجدول: ${e.message}")
    }
}
