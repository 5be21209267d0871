/*
 * Handles an attendance request for one schedule item, typed with the fully qualified ScheduleItem
 * name, which names the same class as the import. A launched coroutine awaits the view model's
 * attendance check; a true result stores the item and sets the showing flag, while false changes
 * nothing.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenAttendanceHandlerAlt(
    private val coroutineScope: CoroutineScope,
    private val viewModel: ScheduleViewModel,
    private val selectedScheduleItemState: MutableState<ScheduleItem>,
    private val showingAttendanceViewState: MutableState<Boolean>
) : (com.draretec.colleges.data.models.ScheduleItem) -> Unit {
    override fun invoke(it: com.draretec.colleges.data.models.ScheduleItem) {
        coroutineScope.launch {
            if (viewModel.checkForActiveSessionsAndOpenAttendance(it)) {
                selectedScheduleItemState.value = it
                showingAttendanceViewState.value = true
            }
        }
    }
}
