/*
 * Room DAO for local_lectures: a live list ordered by weekday then startTime, suspend lookups by
 * id or weekday, the distinct course names, and insert, update and delete calls, including a purge
 * of dated lectures before a cutoff.
 */
package com.draretec.colleges.data.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface LocalLectureDao {
    /**
     * startTime is a String, so within a weekday rows sort by text comparison, e.g. "08:30" comes
     * before "10:00".
     */
    @Query("SELECT * FROM local_lectures ORDER BY weekday, startTime")
    fun getAllLectures(): Flow<List<LocalLectureEntity>>
    
    @Query("SELECT * FROM local_lectures WHERE id = :id")
    suspend fun getLectureById(id: String): LocalLectureEntity?
    
    @Query("SELECT * FROM local_lectures WHERE weekday = :weekday")
    suspend fun getLecturesByWeekday(weekday: Int): List<LocalLectureEntity>
    
    @Query("SELECT DISTINCT courseName FROM local_lectures ORDER BY courseName")
    suspend fun getAllDistinctCourseNames(): List<String>
    
    /**
     * REPLACE removes any row with the same id before inserting, so this also works as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLecture(lecture: LocalLectureEntity)
    
    /**
     * Matches by id and changes nothing when no row has that id.
     */
    @Update
    suspend fun updateLecture(lecture: LocalLectureEntity)
    
    @Delete
    suspend fun deleteLecture(lecture: LocalLectureEntity)
    
    @Query("DELETE FROM local_lectures WHERE id = :id")
    suspend fun deleteLectureById(id: String)
    
    @Query("DELETE FROM local_lectures")
    suspend fun deleteAllLectures()
    
    /**
     * Rows with a null customDate are always kept; only dated rows strictly older than timestamp
     * are removed.
     */
    @Query("DELETE FROM local_lectures WHERE customDate IS NOT NULL AND customDate < :timestamp")
    suspend fun deleteOldLectures(timestamp: Long)
}
