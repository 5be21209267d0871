/*
 * Holds attendance UI state as one immutable value: scanned codes, per-student attendance, session
 * flags and times, scan modes, dynamic QR content, and error, save and toast messages.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.ui.components.ToastType
import java.util.Date

/**
 * Defaults describe an idle state: nothing loading, scanned or active, with the INFO toast type.
 */
data class AttendanceState(
    val isLoading: Boolean = false,
    val scannedCodes: List<String> = emptyList(),
    val studentAttendances: List<StudentAttendance> = emptyList(),
    val isSessionActive: Boolean = false,
    val hasEndedSession: Boolean = false,
    val sessionStartTime: Date? = null,
    val sessionEndTime: Date? = null,
    val errorMessage: String? = null,
    val saveSuccessMessage: String? = null,
    val fileSaved: Boolean = false,
    val isLatecomersSession: Boolean = false,
    val isRFIDMode: Boolean = false,
    val isDynamicQREnabled: Boolean = false,
    val dynamicQRContent: String? = null,
    val isTeacher: Boolean = false,
    val toastMessage: String? = null,
    val toastType: ToastType = ToastType.INFO
)
