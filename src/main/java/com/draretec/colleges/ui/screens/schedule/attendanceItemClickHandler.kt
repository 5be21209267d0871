/*
 * Returns a callback that, for each tapped schedule item, launches a coroutine on the given scope
 * to check the view model for an active session and open attendance.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun attendanceItemClickHandler(
    scope: CoroutineScope,
    viewModel: ScheduleViewModel,
    selectedScheduleItem: MutableState<ScheduleItem?>,
    showingAttendanceView: MutableState<Boolean>
): (scheduleItem: ScheduleItem) -> Unit {
    return { selectedItem ->
        scope.launch {
            val hasSession = viewModel.checkForActiveSessionsAndOpenAttendance(selectedItem)
            // A false result leaves the current selection and view flag unchanged.
            if (hasSession) {
                selectedScheduleItem.value = selectedItem
                showingAttendanceView.value = true
            }
        }
    }
}
