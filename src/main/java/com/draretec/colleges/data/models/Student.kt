/*
 * Parcelable student record as Gson reads it, carrying ids, card codes, placement and section
 * data.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only id and name are required. AttendanceRepository falls back to id when barcode is null, and
 * backups skip any student whose barcode is null.
 */
@Parcelize
data class Student(
    val id: String,
    val name: String,
    val barcode: String? = null,
    val rfid: String? = null,
    val schedules: List<String>? = null,
    @SerializedName("computed_rfid") val computedRfid: String? = null,
    val department: String? = null,
    @SerializedName("stage_id") val stageId: String? = null,
    val group: String? = null,
    val section: String? = null,
    val shift: String? = null,
    @SerializedName("stage_name") val stageName: String? = null,
    @SerializedName("section_name") val sectionName: String? = null,
    @SerializedName("section_names") val sectionNames: List<String> = emptyList(),
    @SerializedName("student_id") val studentId: String? = null
) : Parcelable
