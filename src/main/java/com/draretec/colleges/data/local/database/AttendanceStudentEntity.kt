/*
 * Defines the Room entity for the "attendance_students" table, with one row per student scan, tied
 * to a session through the plain sessionId string. The studentBarcode and studentName properties
 * map to the columns "barcode" and "name".
 */
package com.draretec.colleges.data.local.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@Entity(tableName = "attendance_students")
data class AttendanceStudentEntity(
    @PrimaryKey
    val id: String,
    val sessionId: String,
    @ColumnInfo(name = "barcode") val studentBarcode: String,
    @ColumnInfo(name = "name") val studentName: String,
    val department: String?,
    val sectionNamesJson: String?, // JSON array of section names
    val shift: String?,
    val status: String,
    val note: String?,
    val isExpelled: Boolean,
    val isAgainst: Boolean,
    val studentRfid: String?,
    val scannedAt: Long,
    val createdAt: Long,
    val qrData: String? = null,
    val qrSignature: String? = null
) {
    fun getSectionNames(): List<String> {
        return try {
            val json = sectionNamesJson
            // A null or empty value returns before Gson runs, so a student with no stored sections
            // gets an empty list.
            if (json.isNullOrEmpty()) return emptyList()
            Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            // Any parse failure is swallowed and gives an empty list, matching the session
            // entity's behaviour.
            emptyList()
        }
    }
}
