package com.draretec.colleges.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.manager.ActiveSessionReminderWorker
import com.draretec.colleges.data.manager.AttendanceDatabaseManager
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.repository.AttendanceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Date

class ScheduleViewModel(private val context: Context) : ViewModel() {
    private val attendanceRepository = AttendanceRepository()
    private val uploadManager = AttendanceUploadManager(context)
    private val attendanceDatabaseManager = AttendanceDatabaseManager.getInstance(context)

    private val _scheduleItems = MutableStateFlow<List<ScheduleItem>>(emptyList())

    private val _errorMessage = MutableStateFlow<String?>(null)
    fun backupLocalSessionsNow(onComplete: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val result = uploadManager.backupLocalSessionsToServer()
            // Runs on the viewModelScope dispatcher. It is never called if the scope is cancelled
            // first.
            onComplete(result.first, result.second)
        }
    }


    fun hasActiveSession(scheduleId: String): Boolean {
        return try {
            // Blocks the calling thread until the repository answers. Any exception is reported as
            // false, the same as "no active session".
            runBlocking {
                attendanceRepository.hasActiveSession(scheduleId)
            }
        } catch (e: Exception) {
            println("❌ فشل في التحقق من الجلسة النشطة: ${e.message}")
            false
        }
    }

    fun hasEndedSession(scheduleId: String): Boolean {
        return try {
            runBlocking {
                attendanceRepository.hasEndedSession(scheduleId)
            }
        } catch (e: Exception) {
            println("❌ فشل في التحقق من الجلسة المنتهية: ${e.message}")
            false
        }
    }

    fun clearError() {
        _errorMessage.value = null
    }

    fun refreshScheduleAfterAttendance() {
        viewModelScope.launch {
            // Snapshot taken before the queries. Any change to the list while they run is
            // overwritten at the final assignment.
            val currentItems = _scheduleItems.value
            // Items are queried one after another, two repository calls per item, inside the
            // coroutine.
            val updatedItems = currentItems.map { item ->
                val hasEnded = attendanceRepository.hasEndedSession(item.id)
                val hasActive = attendanceRepository.hasActiveSession(item.id)

                // Ended is checked first, so an item that reports both ended and active is shown
                // as ended only.
                when {
                    hasEnded -> item.copy(isActiveSession = false, hasEndedSession = true)
                    hasActive -> item.copy(isActiveSession = true, hasEndedSession = false)
                    else -> item.copy(isActiveSession = false, hasEndedSession = false)
                }
            }
            _scheduleItems.value = updatedItems
        }
    }

    fun endAttendanceSession(scheduleId: String) {
        viewModelScope.launch {
            try {
                val ended = attendanceRepository.endAttendanceSession(scheduleId)
                // If ending fails, the note, the reminder cancel, the refresh and the backup are
                // all skipped.
                if (!ended) {
                    println("❌ فشل في إنهاء جلسة الحضور: $scheduleId")
                    return@launch
                }

                attendanceRepository.addSessionEndNote(scheduleId, Date())

                // ✅ إلغاء تذكير الجلسة الحالية
                ActiveSessionReminderWorker.cancel(context)
                if (!attendanceDatabaseManager.hasAnyActiveSession()) {
                    ActiveSessionReminderWorker.cancel(context)
                }
                // ✅ تحديث واجهة المستخدم
                refreshScheduleAfterSessionChange()

                // ✅ النسخ الاحتياطي فوراً بعد إنهاء الجلسة عبر الجدول
                println("📤 بدء النسخ الاحتياطي التلقائي بعد إنهاء الجلسة من الجدول...")
                // Runs after the refresh, so the list updates without waiting for the upload.
                uploadManager.backupLocalSessionsToServer()

                println("✅ تم إنهاء جلسة الحضور من صفحة الجدول: $scheduleId")
            } catch (e: Exception) {
                println("❌ خطأ في إنهاء جلسة الحضور: ${e.message}")
            }
        }
    }



}
