/*
 * Downloads a session's attendance export and saves it as an Excel file named after the session id
 * in a "final-excel" folder under the app's external files directory. The response must pass three
 * checks in order: the HTTP status must be a success, the content type must be a spreadsheet, and
 * the body must be readable. Any thrown network or file error becomes a failed Result instead of
 * propagating.
 */
package com.draretec.colleges.data.repository

import android.util.Log
import java.io.File

// دالة امتداد لتصدير ملف Excel بحضور الجلسة
suspend fun SessionsRepository.exportSessionAttendance(
    sessionId: String
): Result<String> {
    return try {
        Log.d("SessionsRepository", "تصدير حضور الجلسة: $sessionId")
        val response = apiService.exportSessionAttendance(sessionId)
        if (response.isSuccessful) {
            // التحقق من نوع الملف المُستلم
            val contentType = response.headers()["content-type"]
            // Only a header containing "spreadsheetml" passes, such as the .xlsx type. A
            // successful response carrying JSON or a missing header goes to the failure branch.
            if (contentType?.contains("spreadsheetml") == true) {
                Log.d("SessionsRepository", "تم تصدير حضور الجلسة بنجاح - ملف Excel")
                // The name depends only on the session id, so exporting the same session again
                // overwrites the earlier file.
                val fileName = "$sessionId.xlsx"
                val excelDir = File(context.getExternalFilesDir(null), "final-excel")
                if (!excelDir.exists()) {
                    // The result of mkdirs is not checked. If the folder is missing, the write
                    // below throws and is caught as a failure.
                    excelDir.mkdirs()
                }
                val file = File(excelDir, fileName)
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
        // Network, I/O and body-reading exceptions all end here, and the original exception is
        // returned.
        Log.e("SessionsRepository", "خطأ في تصدير حضور الجلسة: ${e.message}")
        Result.failure(e)
    }
}
