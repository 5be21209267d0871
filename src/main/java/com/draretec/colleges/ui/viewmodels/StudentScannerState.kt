/*
 * Holds the student scanner screen's state as one immutable value that is replaced through copy.
 * The scan-history collector fills allScannedLectures and availableCourses, and the defaults
 * describe an idle, empty screen.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.ui.components.ToastType

data class StudentScannerState(
    val isLoading: Boolean = false,
    val toastMessage: String? = null,
    val toastType: ToastType = ToastType.INFO,
    val lastScannedScheduleId: String? = null,
    val lastScannedCourseTitle: String? = null,
    val lastScannedTime: String? = null,
    val isSyncing: Boolean = false,
    val isSynced: Boolean = false,
    val isSuccess: Boolean = false,
    val allScannedLectures: List<ScannedLecture> = emptyList(),
    val filteredScannedLectures: List<ScannedLecture> = emptyList(),
    val selectedCourse: String? = null,
    val availableCourses: List<String> = emptyList()
)
