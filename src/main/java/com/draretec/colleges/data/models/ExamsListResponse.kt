/*
 * Gson maps a list of exams here; serverTime, filled from server_time, is the only nullable field.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class ExamsListResponse(
    val success: Boolean,
    val message: String,
    val data: List<Exam>,
    @SerializedName("server_time")
    val serverTime: String? = null
)
