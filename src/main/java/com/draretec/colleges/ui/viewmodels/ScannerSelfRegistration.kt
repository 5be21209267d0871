package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.ScheduleItem

internal class ScannerSelfRegistration(private val viewModel: StudentScannerViewModel, private val scheduleItem: ScheduleItem) {
    /**
     * Clears isSyncing whatever the result and sets isSynced to whether the upload succeeded.
     */
    suspend fun register() {
        val uploadResult = viewModel.attendanceRepository.uploadAttendanceFile(scheduleItem)
        
        // Update UI state after upload
        viewModel._uiState.value = viewModel._uiState.value.copy(
            isSyncing = false,
            isSynced = uploadResult
        )
        // Reload history so the lectures show their current sync state
        viewModel.loadScanHistory()
    }
}
