/*
 * Downloads an Excel export of all sessions for one session id and writes it under the app's
 * external files folder in final-excel. The body is accepted only when the HTTP call succeeds and
 * the content-type names a spreadsheetml type. Every other outcome, including thrown exceptions,
 * becomes a failed Result.
 */
package com.draretec.colleges.data.repository

import android.util.Log

import java.io.File

internal suspend fun SessionsRepository.exportAllSessionsResult(sessionId: String): Result<String> {
        return try {
            Log.d("SessionsRepository", "بدء تصدير جميع الجلسات للمعرف: $sessionId")

            val response = apiService.exportAllSessions(sessionId)

            if (response.isSuccessful) {
                val contentType = response.headers()["content-type"]
                // This guards against a 2xx reply that carries something other than a workbook; a
                // missing content-type header also fails here.
                if (contentType?.contains("spreadsheetml") == true) {
                    Log.d("SessionsRepository", "تم تصدير جميع الجلسات بنجاح - ملف Excel")

                    // حفظ الملف في مجلد final-excel
                    val fileName = "all_sessions_$sessionId.xlsx"

                    val directory = File(context.getExternalFilesDir(null), "final-excel")
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }

                    // The name depends only on sessionId, so exporting the same id again
                    // overwrites the earlier file.
                    val file = File(directory, fileName)

                    // bytes() reads the whole body into memory before writing. A null body falls
                    // to the run branch and fails, and the success message carries the file name,
                    // not the full path.
                    response.body()?.let { responseBody ->
                        file.writeBytes(responseBody.bytes())
                        Log.d("SessionsRepository", "تم حفظ الملف في: ${file.absolutePath}")
                        Result.success("تم حفظ الملف: $fileName في مجلد final-excel")
                    } ?: run {
                        Log.e("SessionsRepository", "لا يمكن قراءة محتوى الملف")
                        Result.failure(Exception("لا يمكن قراءة محتوى الملف"))
                    }
                } else {
                    Log.e("SessionsRepository", "نوع المحتوى غير متوقع: $contentType")
                    Result.failure(Exception("نوع الملف غير متوقع"))
                }
            } else {
                Log.e("SessionsRepository", "خطأ في الاستجابة: ${response.code()}")
                Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e("SessionsRepository", "خطأ في تصدير جميع الجلسات: ${e.message}")
            Result.failure(e)
        }
}
