/*
 * Defines the Room entity for the "attendance_sessions" table, with one row per session keyed by a
 * string id. Section names are kept as a JSON text column and decoded on each call to
 * getSectionNames, so changing that list means re-serialising it.
 */
package com.draretec.colleges.data.local.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The endTime property is stored in a column named "endDateTime", so raw queries must use that
 * column name.
 */
@Entity(tableName = "attendance_sessions")
data class AttendanceSessionEntity(
    @PrimaryKey
    val id: String,
    val scheduleId: String,
    val courseName: String,
    val courseCode: String,
    val departmentName: String,
    val lectureNumber: String,
    val stageName: String?,
    val courseId: String? = null,
    val departmentId: String? = null,
    val stageId: String? = null,
    val sectionNamesJson: String, // JSON array of section names
    val shift: String?,
    val lectureType: String?,
    val startTime: Long, // timestamp
    @ColumnInfo(name = "endDateTime") val endTime: Long?,
    val isEnded: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val isUploaded: Boolean = false,
    val lastUploadTime: Long? = null
) {
    // Helper to get list
    fun getSectionNames(): List<String> {
        return try {
            // A JSON null literal makes Gson return null, which the elvis operator turns into an
            // empty list.
            Gson().fromJson<List<String>>(sectionNamesJson, object : TypeToken<List<String>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            // Malformed JSON also yields an empty list, so callers cannot tell bad data from a
            // session with no sections.
            emptyList()
        }
    }
}
