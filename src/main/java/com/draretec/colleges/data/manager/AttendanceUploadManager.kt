/*
 * Every server call goes through post. post builds a multipart form with an action field and
 * returns the parsed JSON reply, or null on any error; each public method turns null into a
 * connection-failure message. A SharedPreferences file records which schedule ids were uploaded,
 * keyed by the id with all local_ prefixes removed. checkForPendingUploads filters on that record,
 * and a Mutex runs its passes one at a time. Network callbacks, app launch and app resume all lead
 * into that same pass. Backup, listing and restore reuse post with other actions and read success
 * and message from the reply.
 */
package com.draretec.colleges.data.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.draretec.colleges.security.ApiUrlObfuscator
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends ended attendance sessions to the server's upload URL (ApiUrlObfuscator.getUploadUrl()),
 * again on demand, when the network returns and on app launch/resume; backs up and restores
 * local sessions through the same URL with an action field.
 */
@Singleton
class AttendanceUploadManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val attendanceDatabaseManager: AttendanceDatabaseManager
) {
    /**
     * Gson fills one of these from each entry of the courses array in a list_backup_courses reply.
     */
    data class BackupCourseInfo(
        val id: String,
        val name: String,
        @SerializedName("course_code") val courseCode: String? = null,
        @SerializedName("files_count") val filesCount: Int = 0
    )

    /**
     * One entry of the files array in a list_backup_files reply. Its fileName is what
     * restoreBackup sends back as file_name.
     */
    data class BackupFileInfo(
        val id: String,
        val name: String,
        @SerializedName("file_name") val fileName: String,
        @SerializedName("course_code") val courseCode: String? = null,
        @SerializedName("department_name") val departmentName: String? = null,
        @SerializedName("stage_name") val stageName: String? = null,
        @SerializedName("section_names") val sectionNames: String? = null,
        @SerializedName("backup_date") val backupDate: String? = null,
        @SerializedName("created_at") val createdAt: String? = null
    )

    private val gson = Gson()
    private val client = OkHttpClient()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Maps a cleaned schedule id to true once the server reports success. No code in this class
     * ever removes an entry.
     */
    private val uploaded = context.getSharedPreferences("attendance_uploads", Context.MODE_PRIVATE)
    /**
     * Only the last callback set is kept. It runs on the main thread after each successful upload.
     */
    private var onUploadSuccess: (() -> Unit)? = null
    /**
     * Stops startAutoUploadMonitoring from registering a second network callback.
     */
    private var monitoring = false
    /**
     * Held for a whole pending pass, so overlapping triggers wait instead of uploading the same
     * session twice.
     */
    private val pendingPass = Mutex()

    fun setOnUploadSuccessCallback(callback: () -> Unit) {
        onUploadSuccess = callback
    }

    /**
     * The key is the cleaned id, so local_local_42 and 42 read the same flag.
     */
    fun isScheduleUploaded(scheduleId: String): Boolean = uploaded.getBoolean(cleanId(scheduleId), false)

    /** A lecture has an attendance file to upload once its session has ended. */
    fun hasAttendanceFile(scheduleId: String): Boolean =
        runBlocking(Dispatchers.IO) { attendanceDatabaseManager.hasEndedSession(scheduleId) }

    /** Uploads one ended session; an uploaded one is sent again only when [force] is set. */
    suspend fun uploadSpecificSession(scheduleId: String, force: Boolean = false): Pair<Boolean, String> =
        withContext(Dispatchers.IO) {
            // Without force, an upload already recorded returns success without any network call.
            if (!force && isScheduleUploaded(scheduleId)) return@withContext true to "تم رفع ملف الحضور مسبقاً"
            val data = attendanceDatabaseManager.getSessionForUpload(scheduleId)
                ?: return@withContext false to "لا توجد جلسة منتهية لهذه المحاضرة"
            val json = gson.toJson(data.toJSON())
            // The id is cleaned in both the form field and the file name. For example, local_7 is
            // sent as schedule_id 7 with file attendance_7.json.
            val answer = post(
                "upload_attendance", mapOf("schedule_id" to cleanId(scheduleId)),
                "attendance_file" to ("attendance_${cleanId(scheduleId)}.json" to json)
            ) ?: return@withContext false to "تعذر الاتصال بالخادم"
            // A reply with no success field counts as a failure, so the upload flag is not set.
            val ok = answer.get("success")?.asBoolean == true
            if (ok) {
                // apply writes to disk asynchronously but updates the in-memory value at once, so
                // the next isScheduleUploaded call sees it.
                uploaded.edit().putBoolean(cleanId(scheduleId), true).apply()
                withContext(Dispatchers.Main) { onUploadSuccess?.invoke() }
            }
            // The server's message is used when present; the local texts are used only when the
            // reply has none.
            ok to (answer.get("message")?.asString ?: if (ok) "تم رفع ملف الحضور" else "فشل رفع ملف الحضور")
        }

    /** Uploads every ended session that has not been uploaded yet; one pass at a time, so a trigger during a pass sends nothing twice. */
    fun checkForPendingUploads() {
        scope.launch {
            pendingPass.withLock {
                // Takes one snapshot of the ended sessions and uploads them in order. A failed
                // upload records nothing, so the next trigger tries it again.
                attendanceDatabaseManager.getAllEndedSessions().first()
                    .filterNot { isScheduleUploaded(it.scheduleId) }
                    .forEach { uploadSpecificSession(it.scheduleId) }
            }
        }
    }

    /** Uploads pending sessions each time a network becomes available. */
    fun startAutoUploadMonitoring() {
        // A plain flag, so after the first call, later calls register nothing.
        if (monitoring) return
        monitoring = true
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // onAvailable can fire again for each new default network, starting a new pass each time.
        // The callback is never unregistered.
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = checkForPendingUploads()
        })
    }

    /**
     * Calling this again only starts another pass, because monitoring is already guarded.
     */
    fun checkOnAppLaunch() {
        startAutoUploadMonitoring()
        checkForPendingUploads()
    }

    fun checkOnAppResume() = checkForPendingUploads()

    /** Sends every local session (active or ended) to the server's backup store. */
    suspend fun backupLocalSessionsToServer(): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // first() takes only the current list, not later updates.
        val sessions = attendanceDatabaseManager.getAllSessions().first()
        // No sessions is reported as success, and no request is sent.
        if (sessions.isEmpty()) return@withContext true to "لا توجد جلسات محلية للنسخ الاحتياطي"
        val backup = sessions.map { session ->
            val students = attendanceDatabaseManager.getAttendanceData(session.scheduleId).orEmpty()
            // Students without a barcode are left out of the backup.
            mapOf("session" to session, "student_barcodes" to students.mapNotNull { it.student.barcode })
        }
        // Gson serialises each session object by reflection, so the backup carries that class's
        // field names.
        val answer = post("backup_sessions", emptyMap(), "backup_file" to ("sessions_backup.json" to gson.toJson(backup)))
            ?: return@withContext false to "تعذر الاتصال بالخادم"
        (answer.get("success")?.asBoolean == true) to (answer.get("message")?.asString ?: "")
    }

    suspend fun fetchBackupCourses(): Result<List<BackupCourseInfo>> = withContext(Dispatchers.IO) {
        val answer = post("list_backup_courses", emptyMap()) ?: return@withContext Result.failure(Exception("تعذر الاتصال بالخادم"))
        if (answer.get("success")?.asBoolean != true) return@withContext Result.failure(Exception(answer.get("message")?.asString ?: "فشل جلب النسخ الاحتياطية"))
        Result.success(gson.fromJson(answer.get("courses"), Array<BackupCourseInfo>::class.java).toList())
    }

    suspend fun fetchBackupFiles(courseId: String): Result<List<BackupFileInfo>> = withContext(Dispatchers.IO) {
        val answer = post("list_backup_files", mapOf("course_id" to courseId)) ?: return@withContext Result.failure(Exception("تعذر الاتصال بالخادم"))
        if (answer.get("success")?.asBoolean != true) return@withContext Result.failure(Exception(answer.get("message")?.asString ?: "فشل جلب ملفات النسخ الاحتياطي"))
        Result.success(gson.fromJson(answer.get("files"), Array<BackupFileInfo>::class.java).toList())
    }

    /** Brings one backed-up session back into the local database. */
    suspend fun restoreBackup(courseId: String, fileName: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        val answer = post("restore_backup", mapOf("course_id" to courseId, "file_name" to fileName))
            ?: return@withContext false to "تعذر الاتصال بالخادم"
        if (answer.get("success")?.asBoolean != true) return@withContext false to (answer.get("message")?.asString ?: "فشل الاستعادة")
        val s = answer.getAsJsonObject("session")
        // An absent field and a JSON null both give null; any other value is read as a string.
        fun str(name: String) = s.get(name)?.takeIf { !it.isJsonNull }?.asString
        // Text fields fall back to empty strings. Ids, shift, weekday and the time strings stay
        // null when missing, and a non-numeric weekday also becomes null.
        val restored = attendanceDatabaseManager.restoreLocalBackup(
            localLectureId = str("local_lecture_id"), scheduleId = str("schedule_id"),
            courseName = str("course_name").orEmpty(), courseCode = str("course_code").orEmpty(),
            departmentName = str("department_name").orEmpty(), stageName = str("stage_name").orEmpty(),
            sectionNames = s.getAsJsonArray("section_names")?.map { it.asString }.orEmpty(),
            shift = str("shift"), lectureType = str("lecture_type").orEmpty(), lectureNumber = str("lecture_number").orEmpty(),
            weekday = str("weekday")?.toIntOrNull(), startTimeString = str("start_time"), endTimeString = str("end_time"),
            customDateString = str("custom_date"),
            studentBarcodes = s.getAsJsonArray("student_barcodes")?.map { it.asString }.orEmpty()
        )
        if (restored) true to "تمت استعادة الجلسة" else false to "فشل حفظ الجلسة المستعادة"
    }

    /**
     * Strips every leading local_, for example local_local_9 becomes 9. The cleaned id is used for
     * the upload flag key, the form field and the file name.
     */
    private fun cleanId(scheduleId: String): String {
        var id = scheduleId
        while (id.startsWith("local_")) id = id.removePrefix("local_")
        return id
    }

    /** POSTs a multipart form with [action] to the upload URL; null when the server can't be reached. */
    private fun post(action: String, fields: Map<String, String>, file: Pair<String, Pair<String, String>>? = null): JsonObject? = try {
        // The form part order is the action first, then the fields in map order, then the optional
        // JSON file.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("action", action).apply {
            fields.forEach { (k, v) -> addFormDataPart(k, v) }
            // file is a pair of (part name, (file name, JSON text)).
            file?.let { (part, nameAndText) ->
                addFormDataPart(part, nameAndText.first, nameAndText.second.toRequestBody("application/json".toMediaType()))
            }
        }.build()
        // execute blocks the thread, so callers reach this on IO. Every HTTP status is parsed the
        // same way, and an empty or non-JSON body also ends in null.
        client.newCall(Request.Builder().url(ApiUrlObfuscator.getUploadUrl()).post(body).build()).execute().use { response ->
            gson.fromJson(response.body?.string(), JsonObject::class.java)
        }
    } catch (e: Exception) {
        null
    }
}
