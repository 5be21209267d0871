/*
 * Gson-mapped envelope for an exam download reply: a success flag and message, plus optional exam
 * data, server time, payload and key box.
 */
package com.draretec.colleges.data.models

data class ExamDownloadApiResponse(
    val success: Boolean,
    val message: String,
    val data: ExamDownloadResponse? = null,
    @com.google.gson.annotations.SerializedName("server_time")
    val serverTime: String? = null,
    val payload: String? = null,
    @com.google.gson.annotations.SerializedName("key_box")
    val keyBox: String? = null
)
