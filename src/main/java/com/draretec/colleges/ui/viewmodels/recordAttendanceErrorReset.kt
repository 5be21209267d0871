package com.draretec.colleges.ui.viewmodels

import kotlinx.coroutines.delay

// Part of recordAttendance method - error case
internal suspend fun ExamAttendanceViewModel.recordAttendanceErrorReset(msg: String) {
    delay(3000)
    // Clear only if the error is unchanged, so a newer error stays visible.
    if (_uiState.value.errorMessage == msg) _uiState.value = _uiState.value.copy(errorMessage = null)
}
