/*
 * Clears this student's attendance success message after three seconds.
 */
package com.draretec.colleges.ui.viewmodels

import kotlinx.coroutines.delay

// Part of recordAttendance method
internal suspend fun ExamAttendanceViewModel.recordAttendanceSuccessReset(studentName: String) {
    val message = "تم تسجيل حضــور: $studentName"
    delay(3000)
    // The equality check keeps any newer message set during the delay.
    if (_uiState.value.successMessage == message) _uiState.value = _uiState.value.copy(successMessage = null)
}
