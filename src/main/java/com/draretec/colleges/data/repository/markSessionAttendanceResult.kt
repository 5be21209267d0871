/*
 * Sends one student's attendance status for a session to apiService on Dispatchers.IO and returns
 * the parsed response as a Result. Only a confirmed success calls clearCachedSessionAttendance for
 * that session. Error paths, including thrown exceptions, return failure with no cache fallback.
 */
package com.draretec.colleges.data.repository

import android.util.Log
import com.draretec.colleges.data.api.MarkAttendanceResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "SessionsRepository"

/**
 * تسجيل حضور طالب - تُرجع Result<MarkAttendanceResponse> مع رسالة
 *
 * @param studentId معرف الطالب
 * @param sessionId معرف الجلسة
 * @param status حالة الحضور
 * @param note ملاحظة
 * @param isExpelled هل الطالب مطرود (0 أو 1)
 * @return Result<MarkAttendanceResponse> الاستجابة أو خطأ
 */
suspend fun SessionsRepository.markSessionAttendance(
    studentId: String,
    sessionId: String,
    status: String,
    note: String? = null,
    isExpelled: Int = 0
): Result<MarkAttendanceResponse> {
    return withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "تسجيل حضور الطالب: studentId=$studentId, sessionId=$sessionId, status=$status")

            val response = apiService.markSessionAttendance(
                sessionId = sessionId,
                studentId = studentId,
                status = status,
                note = note,
                isExpelled = isExpelled
            )

            // A non-2xx status fails with the HTTP code in the message, so 500 gives "… 500".
            if (!response.isSuccessful) {
                Log.e(TAG, "خطأ في الاستجابة: ${response.code()}")
                return@withContext Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }

            val body = response.body()

            // A null body or success=false fails with the server message, or a default when that
            // is null.
            if (body == null || !body.success) {
                Log.e(TAG, "فشل في تسجيل الحضور: ${body?.message}")
                return@withContext Result.failure(Exception(body?.message ?: "فشل في تسجيل الحضور"))
            }

            Log.d(TAG, "تم تسجيل الحضور بنجاح: ${body.message}")
            // If this throws, the catch reports failure although the server already accepted the
            // mark.
            clearCachedSessionAttendance(sessionId)
            Result.success(body)
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في تسجيل الحضور: ${e.message}")
            Result.failure(e)
        }
    }
}
