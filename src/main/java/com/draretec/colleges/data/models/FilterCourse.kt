/*
 * Gson maps a course filter option here; department_id and stage_id fill optional camel-case
 * fields.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class FilterCourse(
    val id: String,
    val title: String,
    val code: String,
    @SerializedName("department_id")
    val departmentId: String? = null,
    @SerializedName("stage_id")
    val stageId: String? = null
)
