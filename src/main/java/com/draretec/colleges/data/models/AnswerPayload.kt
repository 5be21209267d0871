/*
 * Gson body of one answer, with its question id sent as question_id.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class AnswerPayload(
    @SerializedName("question_id") val questionId: String,
    val answer: String
)
