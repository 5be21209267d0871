/*
 * Returns a click handler that starts an attendance file upload for the item and hands the view
 * model a callback that writes the result into the three states.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal fun scheduleCardUploadAction(
    viewModel: ScheduleViewModel,
    item: ScheduleItem,
    isUploadSuccess: MutableState<Boolean>,
    uploadMessage: MutableState<String>,
    showUploadAlert: MutableState<Boolean>
): () -> Unit = {
    viewModel.uploadAttendanceFile(
        item.id,
        true,
        scheduleCardUploadResultCallback(isUploadSuccess, uploadMessage, showUploadAlert)
    )
}
