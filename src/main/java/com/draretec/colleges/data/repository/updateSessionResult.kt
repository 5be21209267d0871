package com.draretec.colleges.data.repository

import android.util.Log
import com.draretec.colleges.data.api.UpdateSessionResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "SessionsRepository"

/**
 * تحديث معلومات الجلسة - تُرجع Result<UpdateSessionResponse> مع رسالة
 *
 * @param sessionId معرف الجلسة
 * @param date تاريخ الجلسة
 * @param courseId معرف المقرر
 * @param sectionIds معرفات الشعب
 * @param shift الفترة
 * @param lectureType نوع المحاضرة
 * @param weekday يوم الأسبوع
 * @param startTime وقت البداية
 * @param endTime وقت النهاية
 * @param durationMinutes مدة الجلسة
 * @param lectureNumber رقم المحاضرة
 * @param building المبنى
 * @param roomName اسم القاعة
 * @return Result<UpdateSessionResponse> الاستجابة أو خطأ
 */
suspend fun SessionsRepository.updateSession(
    sessionId: String,
    date: String? = null,
    courseId: String? = null,
    sectionIds: String? = null,
    shift: String? = null,
    lectureType: String? = null,
    weekday: Int? = null,
    startTime: String? = null,
    endTime: String? = null,
    durationMinutes: Int? = null,
    lectureNumber: Int? = null,
    building: String? = null,
    roomName: String? = null
): Result<UpdateSessionResponse> {
    return withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "تحديث معلومات الجلسة: sessionId=$sessionId")

            // Every field except sessionId defaults to null and is passed through unchanged.
            // sectionIds is a single String that the caller builds.
            val response = apiService.updateSession(
                sessionId = sessionId,
                date = date,
                courseId = courseId,
                sectionIds = sectionIds,
                shift = shift,
                lectureType = lectureType,
                weekday = weekday,
                startTime = startTime,
                endTime = endTime,
                durationMinutes = durationMinutes,
                lectureNumber = lectureNumber,
                building = building,
                roomName = roomName
            )

            // The status is checked before the body, so a non-2xx reply fails with only its status
            // code and no server message.
            if (!response.isSuccessful) {
                Log.e(TAG, "خطأ في الاستجابة: ${response.code()}")
                return@withContext Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }

            val body = response.body()

            // A 2xx reply with success false still fails, carrying the server's message when
            // present.
            if (body == null || !body.success) {
                Log.e(TAG, "فشل في تحديث الجلسة: ${body?.message}")
                return@withContext Result.failure(Exception(body?.message ?: "فشل في تحديث الجلسة"))
            }

            Log.d(TAG, "تم تحديث الجلسة بنجاح: ${body.message}")
            // The cache is cleared only after a confirmed update, so this session's attendance is
            // not read from a cache made before the edit.
            clearCachedSessionAttendance(sessionId)
            Result.success(body)
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في تحديث الجلسة: ${e.message}")
            Result.failure(e)
        }
    }
}
