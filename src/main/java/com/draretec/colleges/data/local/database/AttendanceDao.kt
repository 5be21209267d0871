/*
 * Declares Room access for attendance sessions and their student rows, which are linked only
 * through the student's sessionId. A session counts as active while endDateTime is null and as
 * ended once endSession sets it. Most listings sort newest createdAt first. Flow-returning queries
 * stay live, and suspend ones read once. The cleanup queries remove sessions by upload age, and
 * deleteOrphanedStudents then clears students whose session is gone.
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
interface AttendanceDao {
    /**
     * With REPLACE, inserting a row that conflicts with a stored one overwrites that row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertSession(session: AttendanceSessionEntity)

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertStudent(student: AttendanceStudentEntity)

    @Update
    suspend fun updateSession(session: AttendanceSessionEntity)

    @Update
    suspend fun updateStudent(student: AttendanceStudentEntity)

    @Delete
    suspend fun deleteSession(session: AttendanceSessionEntity)

    @Delete
    suspend fun deleteStudent(student: AttendanceStudentEntity)

    /**
     * Room re-emits this list whenever the attendance_sessions table changes.
     */
    @Query("SELECT * FROM attendance_sessions ORDER BY createdAt DESC")
    fun getAllSessions(): Flow<List<AttendanceSessionEntity>>

    /**
     * This is a one-shot read rather than a Flow, and it returns an empty list when no session is
     * open.
     */
    @Query("SELECT * FROM attendance_sessions WHERE endDateTime IS NULL ORDER BY createdAt DESC")
    suspend fun getAllActiveSessions(): List<AttendanceSessionEntity>

    @Query("SELECT * FROM attendance_sessions WHERE endDateTime IS NOT NULL ORDER BY createdAt DESC")
    fun getAllEndedSessions(): Flow<List<AttendanceSessionEntity>>

    /**
     * Returns null when no session has this id.
     */
    @Query("SELECT * FROM attendance_sessions WHERE id = :sessionId")
    suspend fun getSessionById(sessionId: String): AttendanceSessionEntity?

    @Query("SELECT * FROM attendance_sessions WHERE scheduleId = :scheduleId AND endDateTime IS NULL ORDER BY createdAt DESC LIMIT 1")
    suspend fun getActiveSession(scheduleId: String): AttendanceSessionEntity?

    @Query("SELECT * FROM attendance_sessions WHERE scheduleId = :scheduleId AND endDateTime IS NOT NULL ORDER BY createdAt DESC LIMIT 1")
    suspend fun getEndedSession(scheduleId: String): AttendanceSessionEntity?

    @Query("SELECT * FROM attendance_sessions WHERE scheduleId = :scheduleId ORDER BY createdAt DESC LIMIT 1")
    suspend fun getLatestSession(scheduleId: String): AttendanceSessionEntity?



    @Query("SELECT * FROM attendance_students WHERE sessionId = :sessionId ORDER BY name ASC")
    suspend fun getStudentsBySessionId(sessionId: String): List<AttendanceStudentEntity>

    /**
     * Without ORDER BY, a barcode repeated within one session yields any one of its matches, and
     * null if there is none.
     */
    @Query("SELECT * FROM attendance_students WHERE sessionId = :sessionId AND barcode = :barcode LIMIT 1")
    suspend fun getStudentByBarcode(sessionId: String, barcode: String): AttendanceStudentEntity?

    @Query("SELECT COUNT(*) FROM attendance_students WHERE sessionId = :sessionId")
    suspend fun getStudentsCountBySessionId(sessionId: String): Int

    /**
     * Touches only updatedAt, and does nothing when the id matches no row.
     */
    @Query("UPDATE attendance_sessions SET updatedAt = :updatedAt WHERE id = :sessionId")
    suspend fun updateSessionTimestamp(sessionId: String, updatedAt: Long)

    /**
     * Setting endDateTime moves the session out of the active queries and into the ended ones; the
     * caller supplies both timestamps.
     */
    @Query("UPDATE attendance_sessions SET endDateTime = :endTime, updatedAt = :updatedAt WHERE id = :sessionId")
    suspend fun endSession(sessionId: String, endTime: Long, updatedAt: Long)

    @Query("DELETE FROM attendance_students WHERE sessionId = :sessionId")
    suspend fun deleteStudentsBySessionId(sessionId: String)

    @Query("DELETE FROM attendance_sessions")
    suspend fun deleteAllSessions()

    @Query("DELETE FROM attendance_students")
    suspend fun deleteAllStudents()

    /**
     * Removes students whose sessionId matches no remaining session, for example after
     * deleteAllSessions or deleteOldUploadedSessions.
     */
    @Query("DELETE FROM attendance_students WHERE sessionId NOT IN (SELECT id FROM attendance_sessions)")
    suspend fun deleteOrphanedStudents()

    /**
     * Deletes only uploaded sessions with an upload time strictly before the cutoff: cutoff 1000
     * deletes lastUploadTime 999 but keeps 1000. Student rows are not touched by this query.
     */
    @Query("DELETE FROM attendance_sessions WHERE isUploaded = 1 AND lastUploadTime IS NOT NULL AND lastUploadTime < :cutoffTime")
    suspend fun deleteOldUploadedSessions(cutoffTime: Long)

    /**
     * COALESCE maps a null course name to an empty string, so all unnamed ended sessions collapse
     * into one entry.
     */
    @Query("SELECT DISTINCT COALESCE(courseName, '') FROM attendance_sessions WHERE endDateTime IS NOT NULL")
    suspend fun getAllDistinctCourseNames(): List<String>
}
