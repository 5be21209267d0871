/*
 * Requests attendance statistics as an Excel workbook, filtered by department, stage and section
 * and optionally by course and selected students, and stores it in the app's external statistics
 * folder. On a 2xx spreadsheet response it first deletes earlier statistics workbooks older than
 * five minutes. It then writes the new file under a timestamped name and returns its absolute
 * path. Non-2xx codes, other content types and exceptions become failed Results.
 */
package com.draretec.colleges.data.repository

import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun SessionsRepository.exportAttendanceStatisticsResult(
        departmentId: String,
        stageId: String,
        sectionId: String,
        courseId: String?,
        exportType: String,
        selectedStudents: List<String>?
    ): Result<String> {
        return try {
            Log.d("SessionsRepository", "تصدير الإحصائيات: dept=$departmentId, stage=$stageId, section=$sectionId, course=$courseId, type=$exportType")

            // courseId and selectedStudents are passed through unchanged, nulls included.
            val response = apiService.exportAttendanceStatistics(
                departmentId, stageId, sectionId, courseId, exportType, selectedStudents
            )

            if (response.isSuccessful) {
                val contentType = response.headers()["content-type"]
                if (contentType?.contains("spreadsheetml") == true) {
                    Log.d("SessionsRepository", "تم تصدير الإحصائيات بنجاح - ملف Excel")
                    
                    // إنشاء تاريخ ووقت للملف
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd_hh-mm-ss-a", Locale.getDefault())
                    val dateString = dateFormat.format(Date())
                    val fileName = "attendance_statistics_$dateString.xlsx"
                    
                    // مسح الملفات القديمة (أقدم من 5 دقائق)
                    val directory = File(context.getExternalFilesDir(null), "statistics")
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    
                    val currentTime = System.currentTimeMillis()
                    // 5 * 60 * 1000 = 300000 ms, so a file last modified 301 seconds ago is
                    // deleted and one modified 299 seconds ago is kept.
                    val fiveMinutesAgo = currentTime - (5 * 60 * 1000)
                    
                    // Only regular files matching attendance_statistics_*.xlsx are removed. If
                    // listFiles() returns null, for example when the folder cannot be read,
                    // cleanup is skipped.
                    directory.listFiles()?.forEach { existingFile ->
                        if (existingFile.isFile && 
                            existingFile.name.startsWith("attendance_statistics_") && 
                            existingFile.name.endsWith(".xlsx") &&
                            existingFile.lastModified() < fiveMinutesAgo) {
                            Log.d("SessionsRepository", "حذف الملف القديم: ${existingFile.name}")
                            existingFile.delete()
                        }
                    }
                    
                    // حفظ الملف الجديد
                    val file = File(directory, fileName)
                    val responseBody = response.body()
                    
                    // A null body still produces a zero-byte file and a success result with its
                    // path.
                    if (responseBody != null) {
                        val bytes = responseBody.bytes()
                        file.writeBytes(bytes)
                    } else {
                        // إنشاء ملف فارغ إذا لم يكن هناك محتوى
                        file.writeBytes(ByteArray(0))
                    }
                    
                    Log.d("SessionsRepository", "تم حفظ ملف الإحصائيات: ${file.absolutePath}")
                    // Unlike the all-sessions export, the success value here is the absolute file
                    // path rather than a message.
                    Result.success(file.absolutePath)
                } else {
                    Log.e("SessionsRepository", "نوع المحتوى غير متوقع: $contentType")
                    Result.failure(Exception("نوع المحتوى غير متوقع"))
                }
            } else {
                Log.e("SessionsRepository", "خطأ في الاستجابة: ${response.code()}")
                Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e("SessionsRepository", "خطأ في تصدير الإحصائيات: ${e.message}")
            Result.failure(e)
        }
}
