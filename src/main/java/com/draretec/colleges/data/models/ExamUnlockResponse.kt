/*
 * Gson maps an exam unlock reply here; only success has no default, and server_time fills
 * serverTime.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class ExamUnlockResponse(
    val success: Boolean,
    val message: String? = null,
    val data: ExamUnlockData? = null,
    @SerializedName("server_time")
    val serverTime: String? = null
)
