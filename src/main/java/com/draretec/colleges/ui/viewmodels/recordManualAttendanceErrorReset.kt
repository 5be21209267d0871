/*
 * Hides the given manual-attendance error three seconds later, unless it was replaced or cleared
 * meanwhile.
 */
package com.draretec.colleges.ui.viewmodels

import kotlinx.coroutines.delay

// Part of recordManualAttendance method - error case
internal suspend fun ExamAttendanceViewModel.recordManualAttendanceErrorReset(msg: String) {
    delay(3000)
    if (_uiState.value.errorMessage == msg) _uiState.value = _uiState.value.copy(errorMessage = null)
}
