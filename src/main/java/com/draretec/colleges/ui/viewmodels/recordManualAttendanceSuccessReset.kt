/*
 * Clears the manual-attendance success message for this student after three seconds.
 */
package com.draretec.colleges.ui.viewmodels

import kotlinx.coroutines.delay

// Part of recordManualAttendance method
internal suspend fun ExamAttendanceViewModel.recordManualAttendanceSuccessReset(studentName: String) {
    val message = "تم تسجيل حضــور: $studentName"
    delay(3000)
    // Skipped when a different message arrived during the delay.
    if (_uiState.value.successMessage == message) _uiState.value = _uiState.value.copy(successMessage = null)
}
