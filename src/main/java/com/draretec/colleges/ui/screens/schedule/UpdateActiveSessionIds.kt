/*
 * Rebuilds the set of schedule item ids that the view model reports as having an active session,
 * and replaces the state only after every item has been checked.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.ScheduleState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal suspend fun updateActiveSessionIds(
    scheduleState: State<ScheduleState>,
    viewModel: ScheduleViewModel,
    activeSessionIds: MutableState<Set<String>>
) {
    try {
        val set = mutableSetOf<String>()
        val items = scheduleState.value.scheduleItems
        items.forEach { item ->
            if (viewModel.hasActiveSession(item.id)) set.add(item.id)
        }
        // If any check throws, the loop stops before this assignment and the previous set stays.
        activeSessionIds.value = set
    } catch (e: Exception) {
        println("خطأ في تحديث قائمة الجلسات النشطة: ${e.message}")
    }
}
