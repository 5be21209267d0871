/*
 * Returns a click handler that asks the view model to delete the given item by its id and then
 * sets showDeleteAlert to false.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

/**
 * The delete request is sent first and the flag is cleared second, both in the same click.
 */
internal fun scheduleCardDeleteAction(
    viewModel: ScheduleViewModel,
    item: ScheduleItem,
    showDeleteAlert: MutableState<Boolean>
): () -> Unit = {
    viewModel.deleteScheduleItem(item.id)
    showDeleteAlert.value = false
}
