/*
 * Lists the question kinds; each SerializedName value is the JSON string Gson reads or writes for
 * that constant.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

enum class QuestionType {
    @SerializedName("mcq") MCQ,
    @SerializedName("true_false") TRUE_FALSE,
    @SerializedName("fill_blank") FILL_BLANK,
    @SerializedName("short_answer") SHORT_ANSWER,
    @SerializedName("calculation") CALCULATION,
    @SerializedName("") UNKNOWN
}
