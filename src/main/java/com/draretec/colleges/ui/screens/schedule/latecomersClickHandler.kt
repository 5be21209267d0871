/*
 * Returns a click callback that, per schedule item, launches a coroutine on the given scope, runs
 * the view model's latecomers session check and, when it reports a session, selects the item and
 * shows the attendance view.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun latecomersClickHandler(
    scope: CoroutineScope,
    viewModel: ScheduleViewModel,
    selectedScheduleItem: MutableState<ScheduleItem?>,
    showingAttendanceView: MutableState<Boolean>
): (ScheduleItem) -> Unit {
    return { selectedItem ->
        scope.launch {
            val hasSession = viewModel.checkForActiveSessionsAndOpenLatecomers(selectedItem)
            if (hasSession) {
                selectedScheduleItem.value = selectedItem
                showingAttendanceView.value = true
            }
        }
    }
}
