/*
 * Serves as a per-item callback that opens attendance: each call launches a coroutine in
 * coroutineScope, suspends on the view model's check, and only when that returns true records the
 * item as selected and sets the attendance view flag.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenAttendanceHandler(
    private val coroutineScope: CoroutineScope,
    private val viewModel: ScheduleViewModel,
    private val selectedScheduleItemState: MutableState<ScheduleItem>,
    private val showingAttendanceViewState: MutableState<Boolean>
) : (ScheduleItem) -> Unit {
    override fun invoke(it: ScheduleItem) {
        coroutineScope.launch {
            if (viewModel.checkForActiveSessionsAndOpenAttendance(it)) {
                selectedScheduleItemState.value = it
                showingAttendanceViewState.value = true
            }
        }
    }
}
