/*
 * One selectable section, with SerializedName mapping snake_case JSON keys to camelCase
 * properties; course IDs, shifts and lecture types each arrive as one string.
 */
package com.draretec.colleges.data.api

import com.google.gson.annotations.SerializedName

data class SectionOption(
    val id: String,
    val name: String,
    @SerializedName("stage_name")
    val stageName: String? = null,
    @SerializedName("department_name")
    val departmentName: String? = null,
    @SerializedName("course_ids")
    val courseIds: String? = null,
    @SerializedName("shifts")
    val shifts: String? = null,
    @SerializedName("lecture_types")
    val lectureTypes: String? = null
)
