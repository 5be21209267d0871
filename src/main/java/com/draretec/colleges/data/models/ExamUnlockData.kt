/*
 * Gson-mapped unlock data holding optional k_reveal and k_exam_master strings.
 */
package com.draretec.colleges.data.models

data class ExamUnlockData(
    @com.google.gson.annotations.SerializedName("k_reveal")
    val kReveal: String? = null,
    @com.google.gson.annotations.SerializedName("k_exam_master")
    val kExamMaster: String? = null
)
