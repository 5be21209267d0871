package com.draretec.colleges.data.repository

import android.content.Context
import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.api.QRConfig
import com.draretec.colleges.data.manager.AttendanceDatabaseManager
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.manager.DocumentManager
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.data.models.StudentAttendanceData
import com.draretec.colleges.ui.viewmodels.ScannedLecture
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Joins the attendance stores: the session files of DocumentManager (Attendance/<scheduleId>.txt),
 * the Room sessions of AttendanceDatabaseManager and the session flags in "attendance_prefs",
 * the same keys DocumentManager reads for local lectures.
 */
@Singleton
class AttendanceRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: ApiService,
    private val documentManager: DocumentManager,
    private val databaseManager: AttendanceDatabaseManager,
    private val uploadManager: AttendanceUploadManager
) {
    // Saving, the end note and ending run on separate coroutines; one at a time keeps the file and
    // the Room session agreeing whatever order they run in.
    private val writeLock = Mutex()
    private val prefs get() = context.getSharedPreferences("attendance_prefs", Context.MODE_PRIVATE)
    private fun key(scheduleId: String) = "activeAttendanceSession_${scheduleId.removePrefix("local_")}"

    suspend fun getQRConfig(): QRConfig? = try {
        apiService.getQRConfig().body()?.takeIf { it.success }?.qr_config
    } catch (e: Exception) {
        println("❌ فشل في جلب إعدادات QR: ${e.message}")
        null
    }

    suspend fun hasActiveSession(scheduleId: String): Boolean =
        documentManager.hasActiveSession(scheduleId) || databaseManager.hasActiveSession(scheduleId)

    suspend fun hasEndedSession(scheduleId: String): Boolean =
        documentManager.hasEndedSession(scheduleId) || databaseManager.hasEndedSession(scheduleId)

    /** Writes the session file and the Room session; [ended] saves it as an ended session. */
    suspend fun saveAttendanceData(scheduleItem: ScheduleItem, attendances: List<StudentAttendance>, ended: Boolean = false): Boolean = writeLock.withLock {
        val wasEnded = ended || hasEndedSession(scheduleItem.id)
        val sections = scheduleItem.sectionName.split("،").map { it.trim() }.filter { it.isNotEmpty() }
        val data = attendances.map { data(scheduleItem, it) }
        val startTime = prefs.getLong("${key(scheduleItem.id)}_startTime", 0L).takeIf { it > 0 }?.let { Date(it) } ?: Date()
        val fileSaved = documentManager.saveAttendanceRecord(
            scheduleItem.id, scheduleItem.courseTitle, scheduleItem.courseCode, scheduleItem.departmentName,
            scheduleItem.lectureNumber?.toString() ?: "", scheduleItem.sectionName, startTime, data,
            scheduleItem.teacherName ?: "", scheduleItem.shift ?: "", data.size
        )
        // saveAttendanceRecord rewrites the file, so an ended session gets its end note back
        if (fileSaved && wasEnded) documentManager.addSessionEndNote(scheduleItem.id, loadSessionEndTime(scheduleItem.id))
        val dbSaved = databaseManager.saveSession(
            scheduleItem.id, scheduleItem.courseTitle, scheduleItem.courseCode, scheduleItem.departmentName,
            scheduleItem.lectureNumber?.toString() ?: "", scheduleItem.stageName ?: "", sections, scheduleItem.shift, "",
            startTime, data, wasEnded, scheduleItem.courseId, scheduleItem.departmentId, scheduleItem.stageId
        )
        fileSaved && dbSaved
    }

    /** Appends a student added after the end to the ended Room session (note "متأخر") and to the file's latecomers part. */
    suspend fun addLateStudent(scheduleItem: ScheduleItem, attendance: StudentAttendance): Boolean = writeLock.withLock {
        val data = data(scheduleItem, attendance)
        val dbSaved = databaseManager.addLateStudent(scheduleItem.id, data)
        documentManager.addLateStudentToFile(scheduleItem.id, data, scheduleItem.sectionName) && dbSaved
    }

    private fun data(scheduleItem: ScheduleItem, a: StudentAttendance): StudentAttendanceData {
        val s = a.student
        return StudentAttendanceData(
            name = s.name, id = s.barcode ?: s.id, rfid = s.rfid,
            status = if (a.isPresent) "حاضر" else "غائب",
            department = s.department ?: scheduleItem.departmentName,
            section = s.sectionName ?: "", allSections = s.sectionNames.joinToString(", ").ifEmpty { s.sectionName ?: "غير محدد" },
            sections = s.sectionNames, shift = s.shift ?: "",
            scannedAt = (a.scanTime ?: Date()).time, isExpelled = a.isExpelled, isAgainstUniform = a.isAgainstUniform,
            qrData = a.qrData, qrSignature = a.qrSignature
        )
    }

    /** A state saved with no start keeps the start already stored for the lecture. */
    fun saveSessionState(scheduleId: String, isActive: Boolean, startTime: Date?, endTime: Date?, hasEnded: Boolean) {
        val k = key(scheduleId)
        prefs.edit().putBoolean("${k}_isActive", isActive).putBoolean("${k}_hasEnded", hasEnded)
            .putString("${k}_scheduleId", scheduleId.removePrefix("local_"))
            .putLong("${k}_startTime", startTime?.time ?: prefs.getLong("${k}_startTime", 0L)).putLong("${k}_endTime", endTime?.time ?: 0L).apply()
    }

    /** Clears the active flag; an ended local lecture keeps its ended mark, and a save after the end its start. */
    fun clearSessionState(scheduleId: String) {
        val k = key(scheduleId)
        prefs.edit().remove("${k}_isActive")
            .putBoolean("${k}_hasEnded", true).putString("${k}_scheduleId", scheduleId.removePrefix("local_")).apply()
    }

    fun saveSessionEndTime(scheduleId: String, endTime: Date) =
        prefs.edit().putLong("${key(scheduleId)}_endTime", endTime.time).apply()

    fun loadSessionEndTime(scheduleId: String): Date? =
        prefs.getLong("${key(scheduleId)}_endTime", 0L).takeIf { it > 0 }?.let { Date(it) }

    fun clearSessionEndTime(scheduleId: String) = prefs.edit().remove("${key(scheduleId)}_endTime").apply()

    suspend fun addSessionEndNote(scheduleId: String, endTime: Date): Boolean =
        writeLock.withLock { documentManager.addSessionEndNote(scheduleId, endTime) }

    suspend fun endSession(scheduleId: String, endTime: Date): Boolean = writeLock.withLock {
        // The file's end note goes in with the Room end, so a save that takes the lock next finds
        // the file ended too and keeps its note.
        databaseManager.endSession(scheduleId, endTime).also { documentManager.addSessionEndNote(scheduleId, endTime) }
    }

    suspend fun endAttendanceSession(scheduleId: String): Boolean = endSession(scheduleId, Date())

    suspend fun getAttendanceData(scheduleId: String): List<StudentAttendance>? = databaseManager.getAttendanceData(scheduleId)

    suspend fun uploadAttendanceFile(scheduleItem: ScheduleItem): Boolean =
        uploadManager.uploadSpecificSession(scheduleItem.id, true).first

    /** Every locally saved session as a scanned lecture, synced once its upload was recorded. */
    suspend fun getAllAttendanceSessions(): Flow<List<ScannedLecture>> = databaseManager.getAllSessions().map { list ->
        val format = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US)
        list.map {
            ScannedLecture(it.scheduleId, it.courseName, format.format(Date(it.startTime)), uploadManager.isScheduleUploaded(it.scheduleId),
                it.departmentName, it.stageName, it.sectionNamesJson.removePrefix("[").removeSuffix("]").replace("\"", ""))
        }
    }
}
