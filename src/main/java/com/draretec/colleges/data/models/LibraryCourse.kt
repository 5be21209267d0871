/*
 * Describes one course record that Gson can read from JSON and Android can pass between components
 * as a Parcelable.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * SerializedName maps the snake_case JSON keys onto these properties; departmentId must be
 * present, while stageId and both name fields are nullable.
 */
@Parcelize
data class LibraryCourse(
    val id: String,
    val title: String,
    val code: String,
    @SerializedName("department_id") val departmentId: String,
    @SerializedName("department_name") val departmentName: String? = null,
    @SerializedName("stage_id") val stageId: String? = null,
    @SerializedName("stage_name") val stageName: String? = null
) : Parcelable
