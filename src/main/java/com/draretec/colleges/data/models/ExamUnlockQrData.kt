/*
 * Gson-mapped QR unlock data carrying only an optional k_exam_master string.
 */
package com.draretec.colleges.data.models

data class ExamUnlockQrData(
    @com.google.gson.annotations.SerializedName("k_exam_master")
    val kExamMaster: String? = null
)
