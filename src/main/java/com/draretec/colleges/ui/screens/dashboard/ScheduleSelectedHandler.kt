/*
 * Given a schedule id, stores it in selectedScheduleId and opens the downloads dialog by setting
 * showDownloadsDialog to true.
 */
package com.draretec.colleges.ui.screens.dashboard

import androidx.compose.runtime.MutableState

internal class ScheduleSelectedHandler(
    private val selectedScheduleId: MutableState<String>,
    private val showDownloadsDialog: MutableState<Boolean>
) : Function1<String, Unit> {
    override fun invoke(scheduleId: String) {
        selectedScheduleId.value = scheduleId
        showDownloadsDialog.value = true
    }
}
