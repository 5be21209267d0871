package com.draretec.colleges.ui.viewmodels

import java.util.Date
import java.util.UUID

/**
 * محاولة مسح لطالب واحد تحتوي على وقت ونوع المسح
 */
data class ScannedStudent(
    val id: String = UUID.randomUUID().toString(),
    val barcode: String,
    val name: String,
    val recordedAt: Date = Date(),
    val method: String,
    val isSynced: Boolean = true
)
