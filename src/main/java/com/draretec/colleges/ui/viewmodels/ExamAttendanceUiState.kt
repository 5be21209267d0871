package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Exam

/**
 * State of the staff exam attendance screen: the staff's exams, the chosen one, the students
 * recorded for it and the number of records waiting offline.
 */
data class ExamAttendanceUiState(
    val exams: List<Exam> = emptyList(),
    val selectedExam: Exam? = null,
    val scannedStudents: List<ScannedStudent> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val isRFIDMode: Boolean = false,
    val isHIDScanning: Boolean = false,
    val offlineRecordsCount: Int = 0
)
