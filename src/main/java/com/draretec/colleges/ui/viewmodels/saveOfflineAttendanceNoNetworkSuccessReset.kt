/*
 * Clears the no-network local-save success message after three seconds.
 */
package com.draretec.colleges.ui.viewmodels

import kotlinx.coroutines.delay

// Part of saveOfflineAttendance method - no network success case
internal suspend fun ExamAttendanceViewModel.saveOfflineAttendanceNoNetworkSuccessReset(studentName: String) {
    // Rebuilt here; must equal the shown text exactly, or the reset never fires.
    val message = "تم الحفظ محلياً (بدون إنترنت): $studentName"
    delay(3000)
    if (_uiState.value.successMessage == message) _uiState.value = _uiState.value.copy(successMessage = null)
}
