/*
 * Gson maps a stage filter option here; department_id fills the optional departmentId.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class FilterStage(
    val id: String,
    val name: String,
    @SerializedName("department_id")
    val departmentId: String? = null
)
