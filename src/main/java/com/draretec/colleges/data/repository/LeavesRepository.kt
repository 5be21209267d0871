/*
 * Wraps the leave endpoints of ApiService in suspend calls that run on the IO dispatcher and
 * return a Result. Each call returns a failure instead of throwing when the server or the network
 * fails. Leave and student lists are written to encrypted JSON files in the app's files directory
 * after each good fetch, and are read back when a later fetch fails, so callers get stale data
 * instead of an error while a cache exists. A leave that cannot be added because of an HTTP error
 * or an exception is stored as its own encrypted pending file. syncPendingLeaves later replays
 * these through addLeave and deletes each one the server accepts. Departments, status changes,
 * edits, deletions and the auto-approve setting go to the server only and have no cache.
 */
package com.draretec.colleges.data.repository

import android.content.Context
import android.util.Log
import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.models.LeaveDepartment
import com.draretec.colleges.data.models.LeaveStudent
import com.draretec.colleges.data.models.LeavesSimpleResponse
import com.draretec.colleges.data.models.PendingLeave
import com.draretec.colleges.data.models.StudentLeave
import com.draretec.colleges.utils.EncryptionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hilt provides one instance, so every caller reads and writes the same cache and pending files.
 */
@Singleton
class LeavesRepository @Inject constructor(
    private val apiService: ApiService,
    private val preferencesManager: PreferencesManager,
    @ApplicationContext private val context: Context
) {
    /**
     * One Gson instance serializes every cache file and pending leave.
     */
    private val gson = Gson()
    private val TAG = "LeavesRepository"

    // ─── Leaves ──────────────────────────────────────────────────────────────

    suspend fun getLeaves(
        departmentId: String?,
        stageId: String?,
        studentId: String?,
        status: String?
    ): Result<List<StudentLeave>> = withContext(Dispatchers.IO) {
        try {
            // Null filters are passed to the API unchanged. The cache is not keyed by these
            // filters, so a fallback returns whatever the last successful query stored, possibly
            // for a different department, stage or status.
            val response = apiService.getLeaves(
                departmentId = departmentId,
                stageId = stageId,
                studentId = studentId,
                status = status
            )
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.ok) {
                    // An ok response with no leaves list still overwrites the cache with an empty
                    // list, so later fallbacks find nothing.
                    val leaves = body.leaves ?: emptyList()
                    saveLeavesToCache(leaves)
                    Result.success(leaves)
                } else {
                    // Covers a missing body or ok == false. The error text prefers message, then
                    // error, then a generic default, and is used only when the cache is empty.
                    val cached = getLeavesFromCache()
                    if (cached.isNotEmpty()) Result.success(cached)
                    else Result.failure(Exception(body?.message ?: body?.error ?: "Unknown error"))
                }
            } else {
                val cached = getLeavesFromCache()
                if (cached.isNotEmpty()) Result.success(cached)
                else Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            // Network and parsing exceptions also fall back to the cache, and the original
            // exception is returned only when the cache is empty.
            val cached = getLeavesFromCache()
            if (cached.isNotEmpty()) Result.success(cached)
            else Result.failure(e)
        }
    }

    // ─── Students ────────────────────────────────────────────────────────────

    suspend fun getStudents(
        departmentId: String?,
        stageId: String?
    ): Result<List<LeaveStudent>> = withContext(Dispatchers.IO) {
        try {
            // Uses the same fallback rules as getLeaves, with its own cache file that is also
            // shared across department and stage filters.
            val response = apiService.getStudentsForLeaves(departmentId = departmentId, stageId = stageId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.ok) {
                    val students = body.students ?: emptyList()
                    saveStudentsToCache(students)
                    Result.success(students)
                } else {
                    val cached = getStudentsFromCache()
                    if (cached.isNotEmpty()) Result.success(cached)
                    else Result.failure(Exception(body?.message ?: body?.error ?: "Unknown error"))
                }
            } else {
                val cached = getStudentsFromCache()
                if (cached.isNotEmpty()) Result.success(cached)
                else Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            val cached = getStudentsFromCache()
            if (cached.isNotEmpty()) Result.success(cached)
            else Result.failure(e)
        }
    }

    // ─── Departments ─────────────────────────────────────────────────────────

    suspend fun getDepartments(): Result<List<LeaveDepartment>> = withContext(Dispatchers.IO) {
        try {
            // There is no cache here, so every failure reaches the caller directly.
            val response = apiService.getDepartmentsForLeaves()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.ok) Result.success(body.departments ?: emptyList())
                else Result.failure(Exception(body?.message ?: body?.error ?: "Unknown error"))
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── عمليات الإجازات ──────────────────────────────────────────────────────

    // Saves the leave locally when the server can't be reached or answers with an HTTP error
    suspend fun addLeave(leave: PendingLeave): Result<LeavesSimpleResponse> = withContext(Dispatchers.IO) {
        // Only an HTTP error or an exception saves the leave locally. A server answer with ok ==
        // false is returned as a failure and nothing is stored.
        try {
            val response = apiService.addLeave(
                studentId = leave.studentId,
                departmentId = leave.departmentId,
                stageId = leave.stageId,
                startDate = leave.startDate,
                endDate = leave.endDate,
                leaveType = leave.leaveType,
                reason = leave.reason
            )
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.ok) {
                    Result.success(body)
                } else {
                    Result.failure(Exception(body?.message ?: body?.error ?: "فشل في إضافة الإجازة"))
                }
            } else {
                // خطأ في الاستجابة من الخادم، نحفظ محلياً
                savePendingLeave(leave)
                // The result is still a failure even though the leave was kept, so only the
                // exception message tells a caller it was queued for sync.
                Result.failure(Exception("تم حفظ الإجازة محلياً (لا يوجد اتصال)"))
            }
        } catch (e: Exception) {
            // خطأ في الاتصال، نحفظ محلياً
            savePendingLeave(leave)
            Result.failure(Exception("تم حفظ الإجازة محلياً (خطأ في الاتصال)"))
        }
    }

    /**
     * rejectionReason may be null and is sent as given. The server decides what the status string
     * means.
     */
    suspend fun updateLeaveStatus(leaveId: String, status: String, rejectionReason: String?): Result<LeavesSimpleResponse> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.updateLeaveStatus(
                leaveId = leaveId,
                status = status,
                rejectionReason = rejectionReason
            )
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.ok) Result.success(body)
                else Result.failure(Exception(body?.message ?: body?.error ?: "فشل في تحديث الحالة"))
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only the type and reason are sent, so the dates and student of an existing leave cannot be
     * changed through this call.
     */
    suspend fun updateLeave(leaveId: String, leaveType: String, reason: String?): Result<LeavesSimpleResponse> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.updateLeave(leaveId = leaveId, leaveType = leaveType, reason = reason)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.ok) Result.success(body)
                else Result.failure(Exception(body?.message ?: body?.error ?: "فشل في تعديل الإجازة"))
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteLeave(leaveId: String): Result<LeavesSimpleResponse> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.deleteLeave(leaveId = leaveId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.ok) Result.success(body)
                else Result.failure(Exception(body?.message ?: body?.error ?: "فشل في حذف الإجازة"))
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── الإعدادات ───────────────────────────────────────────────────────────

    suspend fun getAutoApproveSetting(departmentId: String?): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getAutoApproveSetting(departmentId = departmentId)
            if (response.isSuccessful) {
                val body = response.body()
                // Returns the server's enabled flag as is.
                if (body != null && body.ok) Result.success(body.enabled)
                else Result.failure(Exception(body?.message ?: body?.error ?: "فشل جلب الإعدادات"))
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun toggleAutoApprove(enabled: Boolean, departmentId: String?): Result<LeavesSimpleResponse> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.toggleAutoApprove(
                enabled = if (enabled) 1 else 0,
                departmentId = departmentId
            )
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.ok) Result.success(body)
                else Result.failure(Exception(body?.message ?: body?.error ?: "فشل تحديث الإعدادات"))
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── التخزين المحلي (Caching) ────────────────────────────────────────────

    private fun saveLeavesToCache(leaves: List<StudentLeave>) {
        val json = gson.toJson(leaves)
        // If encryption returns null, the write is skipped and the previous cache file stays in
        // place.
        val encrypted = EncryptionUtils.encrypt(context, json) ?: return
        // writeText replaces the whole file, so the cache always holds exactly one fetched list.
        File(context.filesDir, "leaves_cache.json").writeText(encrypted)
    }

    fun getLeavesFromCache(): List<StudentLeave> {
        val file = File(context.filesDir, "leaves_cache.json")
        if (!file.exists()) return emptyList()
        // Any read, decrypt or parse failure yields an empty list, which callers treat the same as
        // having no cache.
        return try {
            val encrypted = file.readText()
            val decrypted = EncryptionUtils.decrypt(context, encrypted) ?: return emptyList()
            // A TypeToken keeps the element type, which Gson needs to rebuild List<StudentLeave>
            // instead of a list of maps.
            val type = object : TypeToken<List<StudentLeave>>() {}.type
            gson.fromJson(decrypted, type) ?: emptyList()
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Mirrors saveLeavesToCache for students, using a separate file.
     */
    private fun saveStudentsToCache(students: List<LeaveStudent>) {
        val json = gson.toJson(students)
        val encrypted = EncryptionUtils.encrypt(context, json) ?: return
        File(context.filesDir, "leave_students_cache.json").writeText(encrypted)
    }

    /**
     * Mirrors getLeavesFromCache for students.
     */
    fun getStudentsFromCache(): List<LeaveStudent> {
        val file = File(context.filesDir, "leave_students_cache.json")
        if (!file.exists()) return emptyList()
        return try {
            val encrypted = file.readText()
            val decrypted = EncryptionUtils.decrypt(context, encrypted) ?: return emptyList()
            val type = object : TypeToken<List<LeaveStudent>>() {}.type
            gson.fromJson(decrypted, type) ?: emptyList()
        } catch (e: Exception) { emptyList() }
    }

    // ─── إدارة الإجازات المحلية (غير المتزامنة) ──────────────────────────────

    private fun savePendingLeave(leave: PendingLeave) {
        val json = gson.toJson(leave)
        val encrypted = EncryptionUtils.encrypt(context, json) ?: return
        // The file name depends only on leave.id, so saving a leave with the same id overwrites
        // the earlier copy instead of adding a duplicate.
        File(context.filesDir, "pending_leave_${leave.id}.json").writeText(encrypted)
        Log.d(TAG, "Saved pending leave locally: ${leave.id}")
    }

    fun getPendingLeaves(): List<PendingLeave> {
        // listFiles returns null when the directory cannot be read, and that case becomes an empty
        // list.
        val files = context.filesDir.listFiles { _, name ->
            name.startsWith("pending_leave_") && name.endsWith(".json")
        } ?: return emptyList()

        // Files that cannot be decrypted or parsed are skipped but left on disk, so they show up
        // again on every later call.
        return files.mapNotNull { file ->
            try {
                val encrypted = file.readText()
                val decrypted = EncryptionUtils.decrypt(context, encrypted) ?: return@mapNotNull null
                gson.fromJson(decrypted, PendingLeave::class.java)
            } catch (e: Exception) { null }
        }.sortedBy { it.createdAt }
    }

    fun deletePendingLeave(id: String) {
        val file = File(context.filesDir, "pending_leave_$id.json")
        // Deleting an id that has no file does nothing.
        if (file.exists()) file.delete()
    }

    fun updatePendingLeave(leave: PendingLeave) {
        // Relies on the id-based file name to replace the stored copy in place.
        savePendingLeave(leave)
    }

    // ─── مزامنة الإجازات المعلقة ─────────────────────────────────────────────

    suspend fun syncPendingLeaves(): Int = withContext(Dispatchers.IO) {
        var successCount = 0
        // addLeave turns API failures into a Result instead of throwing. A replay that hits an
        // HTTP error or an exception saves the same id again, and a replay the server rejects with
        // ok == false leaves the file untouched, so in both cases the leave stays pending for the
        // next sync.
        getPendingLeaves().forEach { pending ->
            try {
                val result = addLeave(pending)
                if (result.isSuccess) {
                    // The pending file is removed only after the server confirms the leave, so a
                    // crash before this line leads to a resend on the next sync.
                    deletePendingLeave(pending.id)
                    successCount++
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to sync pending leave ${pending.id}: ${e.message}")
            }
        }
        // Counts only leaves the server accepted. For example, with three pending leaves of which
        // one is accepted, this returns 1 and two files remain.
        successCount
    }
}
