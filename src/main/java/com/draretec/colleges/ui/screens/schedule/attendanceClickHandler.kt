/*
 * Builds a click callback that checks for an active session for the tapped schedule item and, if
 * one exists, selects that item and shows the attendance view.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun attendanceClickHandler(
    scope: CoroutineScope,
    viewModel: ScheduleViewModel,
    selectedScheduleItem: MutableState<ScheduleItem?>,
    showingAttendanceView: MutableState<Boolean>
): (ScheduleItem) -> Unit {
    return { selectedItem ->
        scope.launch {
            // Each click launches its own coroutine on the given scope, so the callback returns at
            // once.
            val hasSession = viewModel.checkForActiveSessionsAndOpenAttendance(selectedItem)
            // When no session is found, the selection and view flag stay as they were.
            if (hasSession) {
                selectedScheduleItem.value = selectedItem
                showingAttendanceView.value = true
            }
        }
    }
}
