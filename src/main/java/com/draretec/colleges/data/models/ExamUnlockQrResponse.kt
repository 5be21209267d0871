/*
 * Gson-mapped reply to a QR unlock request, with an optional message and optional data.
 */
package com.draretec.colleges.data.models

data class ExamUnlockQrResponse(
    val success: Boolean,
    val message: String? = null,
    val data: ExamUnlockQrData? = null
)
