/*
 * Deletes a session through the API and turns the outcome into a Result, so callers get a message
 * on success and an exception for server, body or network failures instead of a thrown error.
 */
package com.draretec.colleges.data.repository

import android.util.Log

internal suspend fun SessionsRepository.deleteSessionResult(sessionId: String): Result<String> {
        return try {
            Log.d("SessionsRepository", "حذف الجلسة: sessionId=$sessionId")

            val response = apiService.deleteSession(sessionId)

            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response still counts as a failure unless the body exists and its success
                // flag is true; a null body takes the failure branch.
                if (body?.success == true) {
                    Log.d("SessionsRepository", "تم حذف الجلسة بنجاح: ${body.message}")
                    // Cached attendance for this session is cleared only after the server confirms
                    // deletion, so a failed call leaves the cache as it was.
                    clearCachedSessionAttendance(sessionId)
                    Result.success(body.message ?: "تم حذف الجلسة بنجاح")
                } else {
                    Log.e("SessionsRepository", "فشل حذف الجلسة: ${body?.message}")
                    Result.failure(Exception(body?.message ?: "فشل حذف الجلسة"))
                }
            } else {
                Log.e("SessionsRepository", "خطأ في الاستجابة: ${response.code()}")
                Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e("SessionsRepository", "خطأ في حذف الجلسة: ${e.message}")
            Result.failure(e)
        }
}
