/*
 * Row of local_lectures, keyed by id; section names are stored as one JSON array string and
 * decoded on read with Gson.
 */
package com.draretec.colleges.data.local.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@Entity(tableName = "local_lectures")
data class LocalLectureEntity(
    @PrimaryKey
    val id: String,
    val courseName: String,
    val courseCode: String,
    val departmentName: String,
    val stageName: String?,
    val sectionNamesJson: String, 
    val shift: String?,
    val lectureType: String?,
    val weekday: Int,
    val startTime: String,
    val durationMinutes: Int,
    val lectureNumber: Int,
    val teacherName: String?,
    val roomName: String?,
    val customDate: Long?,
    val createdAt: Long,
    val updatedAt: Long
) {

    /**
     * Decoded again on every access, not cached; malformed JSON or a JSON null gives an empty
     * list, while "[\"A\",\"B\"]" gives [A, B].
     */
    val sectionNames: List<String>
        get() = try {
            val gson = Gson()
            // The TypeToken subclass keeps the List<String> element type, which a plain class
            // literal would lose to erasure.
            val type = object : TypeToken<List<String>>() {}.type
            gson.fromJson<List<String>>(sectionNamesJson, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
}
