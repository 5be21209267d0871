/*
 * One student's attendance in a session: presence, scan time, late, manual, expelled and uniform
 * flags, and the scanned QR data with its signature.
 */
package com.draretec.colleges.data.models

import java.util.Date

data class StudentAttendance(
    val student: Student,
    val isPresent: Boolean,
    val scanTime: Date? = null,
    val isLate: Boolean = false,
    val isManual: Boolean = false,
    val isExpelled: Boolean = false,
    val isAgainstUniform: Boolean = false,
    val qrData: String? = null,
    val qrSignature: String? = null
)
