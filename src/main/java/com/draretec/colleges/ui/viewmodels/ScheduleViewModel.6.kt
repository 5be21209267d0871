package com.draretec.colleges.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.repository.AttendanceRepository
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow

class ScheduleViewModel(
    private val attendanceRepository: AttendanceRepository,
    private val context: Context
) : ViewModel() {

    // State
    private val _errorMessage = MutableStateFlow<String?>(null)

    /**
     * Check for active sessions in other schedules before opening attendance
     */
    suspend fun checkForActiveSessionsAndOpenAttendance(scheduleItem: ScheduleItem): Boolean {
        val currentScheduleId = scheduleItem.id

        // Check for active sessions in other schedules
        val hasOtherActiveSessions = checkForOtherActiveSessions(currentScheduleId)

        if (hasOtherActiveSessions) {
            val errorMsg = "لا يمكن فتح تبويبة الحضور - توجد جلسة نشطة أخرى. يرجى إنهاء الجلسة النشطة أولاً."
            println("❌ لا يمكن فتح تبويبة الحضور - توجد جلسة نشطة أخرى")
            // A later successful check does not reset this message. Only clearScheduleError does.
            _errorMessage.value = errorMsg
            println("📝 تم تعيين رسالة الخطأ: ${_errorMessage.value}")
            return false
        }

        println("✅ يمكن فتح تبويبة الحضور")
        return true
    }

    /**
     * Check for active sessions in other schedules before opening latecomers
     */
    suspend fun checkForActiveSessionsAndOpenLatecomers(scheduleItem: ScheduleItem): Boolean {
        val currentScheduleId = scheduleItem.id

        // Check for active sessions in other schedules
        val hasOtherActiveSessions = checkForOtherActiveSessions(currentScheduleId)

        if (hasOtherActiveSessions) {
            val errorMsg = "لا يمكن فتح تبويبة المتأخرين - توجد جلسة نشطة أخرى. يرجى إنهاء الجلسة النشطة أولاً."
            println("❌ لا يمكن فتح تبويبة المتأخرين - توجد جلسة نشطة أخرى")
            _errorMessage.value = errorMsg
            println("📝 تم تعيين رسالة الخطأ: ${_errorMessage.value}")
            return false
        }

        println("✅ يمكن فتح تبويبة المتأخرين")
        return true
    }

    /**
     * Helper function to check for active sessions in other schedules
     */
    private suspend fun checkForOtherActiveSessions(currentScheduleId: String): Boolean {
        // Any exception while scanning counts as no other active session, so both check functions
        // then return true and the tab opens.
        return try {
            val attendanceDir = File(context.getExternalFilesDir(null), "Attendance")
            if (!attendanceDir.exists()) return false

            // listFiles returns null when the folder can't be read or isn't a directory. That case
            // also allows opening.
            val attendanceFiles = attendanceDir.listFiles { file ->
                file.name.endsWith(".txt")
            } ?: return false

            for (file in attendanceFiles) {
                // Each "<id>.txt" file in the Attendance folder names a schedule, so "A12.txt" is
                // checked as "A12". The current schedule is skipped so its own session never
                // blocks it.
                val scheduleId = file.nameWithoutExtension

                // Skip the current schedule
                if (scheduleId == currentScheduleId) continue

                // Check if this schedule has an active session
                val hasActiveSession = attendanceRepository.hasActiveSession(scheduleId)
                // Stops at the first active session found, and the remaining files are not
                // checked.
                if (hasActiveSession) {
                    println("⚠️ تم العثور على جلسة نشطة في المحاضرة: $scheduleId")
                    return true
                }
            }

            false
        } catch (e: Exception) {
            println("❌ خطأ في فحص الجلسات النشطة الأخرى: ${e.message}")
            false
        }
    }

    /**
     * Clear schedule error
     */
    fun clearScheduleError() {
        println("🧹 مسح رسالة الخطأ")
        _errorMessage.value = null
    }
}
