/*
 * Exam categories that Gson reads from and writes as lowercase JSON strings.
 */
package com.draretec.colleges.data.models

enum class ExamType {
    @com.google.gson.annotations.SerializedName("quiz")   QUIZ,
    @com.google.gson.annotations.SerializedName("midterm")MIDTERM,
    @com.google.gson.annotations.SerializedName("final")  FINAL,
    @com.google.gson.annotations.SerializedName("training") TRAINING,
    @com.google.gson.annotations.SerializedName("mixed")   MIXED,
    /**
     * Only an empty string maps to UNKNOWN, so any other unlisted string matches no constant here.
     */
    @com.google.gson.annotations.SerializedName("")        UNKNOWN
}
