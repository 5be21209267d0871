/*
 * Fetches one session's attendance through apiService and wraps it in a Result, logging each step.
 * It succeeds only when the HTTP call succeeds and the body's success flag is true. Every other
 * outcome becomes a failure, and thrown exceptions are returned rather than rethrown.
 */
package com.draretec.colleges.data.repository

import android.util.Log
import com.draretec.colleges.data.models.SessionAttendanceResponse

// جلب حضور الجلسة المحددة
suspend fun SessionsRepository.getSessionAttendance(sessionId: String): Result<SessionAttendanceResponse> {
    return try {
        Log.d("SessionsRepository", "جلب حضور الجلسة: $sessionId")
        val response = apiService.getSessionAttendance(sessionId)

        if (response.isSuccessful) {
            val body = response.body()
            // A null body also fails this check, so an empty successful reply becomes a failure
            // with the default message.
            if (body?.success == true) {
                Log.d("SessionsRepository", "تم جلب حضور الجلسة بنجاح: ${body.students?.size ?: 0} طالب")
                Result.success(body)
            } else {
                Log.e("SessionsRepository", "فشل في جلب حضور الجلسة: ${body?.message}")
                Result.failure(Exception(body?.message ?: "فشل في جلب حضور الجلسة"))
            }
        } else {
            Log.e("SessionsRepository", "خطأ في الاستجابة: ${response.code()}")
            Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
        }
    } catch (e: Exception) {
        Log.e("SessionsRepository", "خطأ في جلب حضور الجلسة: ${e.message}")
        Result.failure(e)
    }
}
