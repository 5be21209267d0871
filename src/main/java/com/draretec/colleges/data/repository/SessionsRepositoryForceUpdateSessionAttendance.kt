/*
 * Refetches a session's attendance through getSessionAttendance and caches it with
 * saveSessionAttendanceLocally only when the fetch succeeds. A failed fetch leaves local data
 * untouched.
 */
package com.draretec.colleges.data.repository

import android.util.Log
import com.draretec.colleges.data.models.SessionAttendanceResponse

// دالة لإجبار تحديث حضور الجلسة من الخادم
suspend fun SessionsRepository.forceUpdateSessionAttendance(sessionId: String): Result<SessionAttendanceResponse> {
    return try {
        Log.d("SessionsRepository", "تحديث قسري لحضور الجلسة $sessionId من الخادم...")

        // جلب البيانات مباشرة من الخادم
        val serverResult = getSessionAttendance(sessionId)

        if (serverResult.isSuccess) {
            val attendanceData = serverResult.getOrThrow()

            // حفظ البيانات محلياً
            saveSessionAttendanceLocally(sessionId, attendanceData)
            Log.d("SessionsRepository", "تم التحديث القسري لحضور الجلسة بنجاح")
            Result.success(attendanceData)
        } else {
            // The failed Result is returned unchanged, keeping the original error.
            serverResult
        }
    } catch (e: Exception) {
        // Mainly reached when saving locally throws, since the fetch itself reports errors as a
        // Result.
        Log.e("SessionsRepository", "خطأ في التحديث القسري لحضور الجلسة: ${e.message}")
        Result.failure(e)
    }
}
