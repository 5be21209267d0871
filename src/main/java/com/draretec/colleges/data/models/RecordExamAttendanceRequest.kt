/*
 * Request body carrying exam_id, a barcode and a method string, serialized by Gson.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class RecordExamAttendanceRequest(
    @SerializedName("exam_id") val examId: String,
    val barcode: String,
    val method: String
)
