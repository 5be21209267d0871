/*
 * Suspends while the view model checks for an active session and opens latecomers for the item; on
 * a true result it selects the item and shows the attendance view.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

suspend fun latecomersCheck(
    viewModel: ScheduleViewModel,
    item: ScheduleItem,
    selectedScheduleItem: MutableState<ScheduleItem?>,
    showingAttendanceView: MutableState<Boolean>
) {
    val hasSession = viewModel.checkForActiveSessionsAndOpenLatecomers(item)
    if (hasSession) {
        selectedScheduleItem.value = item
        showingAttendanceView.value = true
    }
}
