/*
 * Parcelable student record whose snake_case JSON keys map to camelCase properties through
 * SerializedName.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only id, name and departmentId must be given to the constructor; the department name and stage
 * fields default to null.
 */
@Parcelize
data class LeaveStudent(
    val id: String,
    @SerializedName("full_name") val name: String,
    @SerializedName("department_id") val departmentId: String,
    @SerializedName("department_name") val departmentName: String? = null,
    @SerializedName("stage_id") val stageId: String? = null,
    @SerializedName("stage_name") val stageName: String? = null
) : Parcelable
