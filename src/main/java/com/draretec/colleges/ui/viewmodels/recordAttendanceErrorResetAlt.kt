package com.draretec.colleges.ui.viewmodels

import kotlinx.coroutines.delay

// Part of recordAttendance method - error case (alternate)
internal suspend fun ExamAttendanceViewModel.recordAttendanceErrorResetAlt(msg: String) {
    delay(3000)
    // Skips the clear when another error was shown during the three seconds.
    if (_uiState.value.errorMessage == msg) _uiState.value = _uiState.value.copy(errorMessage = null)
}
