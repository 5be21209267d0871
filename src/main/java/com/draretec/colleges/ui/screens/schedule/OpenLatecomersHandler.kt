/*
 * Opens the latecomers flow for a schedule item: each call launches a coroutine, awaits the view
 * model's latecomers check, and only on true stores the item as selected and sets
 * showingAttendanceViewState to true.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenLatecomersHandler(
    private val coroutineScope: CoroutineScope,
    private val viewModel: ScheduleViewModel,
    private val selectedScheduleItemState: MutableState<ScheduleItem>,
    private val showingAttendanceViewState: MutableState<Boolean>
) : (ScheduleItem) -> Unit {
    override fun invoke(it: ScheduleItem) {
        coroutineScope.launch {
            if (viewModel.checkForActiveSessionsAndOpenLatecomers(it)) {
                selectedScheduleItemState.value = it
                showingAttendanceViewState.value = true
            }
        }
    }
}
