/*
 * Clears the local-save success message for this student after three seconds.
 */
package com.draretec.colleges.ui.viewmodels

import kotlinx.coroutines.delay

// Part of saveOfflineAttendance method - success case
internal suspend fun ExamAttendanceViewModel.saveOfflineAttendanceSuccessReset(studentName: String) {
    val message = "تم الحفظ محلياً: $studentName"
    delay(3000)
    // Compares before clearing so a newer message stays visible.
    if (_uiState.value.successMessage == message) _uiState.value = _uiState.value.copy(successMessage = null)
}
