/*
 * Fetches attendance statistics for a department, stage and section, optionally narrowed to one
 * course. A good result is cached under those same four values. Only a thrown exception falls back
 * to that cache.
 */
package com.draretec.colleges.data.repository

import android.util.Log
import com.draretec.colleges.data.models.AttendanceStatisticsResponse

/**
 * جلب إحصائيات الحضور لجميع الطلاب حسب معايير البحث
 */
suspend fun SessionsRepository.getAttendanceStatistics(
    departmentId: String,
    stageId: String,
    sectionId: String,
    courseId: String? = null
): Result<AttendanceStatisticsResponse> {
    return try {
        Log.d("SessionsRepository", "جلب إحصائيات الحضور: dept=$departmentId, stage=$stageId, section=$sectionId, course=$courseId")

        // A null courseId is passed through to the API as is, and the cache uses the same null
        // key.
        val response = apiService.getAttendanceStatistics(departmentId, stageId, sectionId, courseId)

        if (response.isSuccessful) {
            val statisticsResponse = response.body()

            // The body must exist and report success. A null body or success=false becomes a
            // failure carrying the server message, or a default message if none is given.
            if (statisticsResponse?.success == true) {
                Log.d("SessionsRepository", "تم جلب الإحصائيات بنجاح: ${statisticsResponse.students.size} طالب")

                // حفظ الإحصائيات محلياً
                saveStatisticsLocally(statisticsResponse, departmentId, stageId, sectionId, courseId)

                Result.success(statisticsResponse)
            } else {
                Log.e("SessionsRepository", "فشل في جلب الإحصائيات: ${statisticsResponse?.message}")
                val errorMsg = statisticsResponse?.message ?: "فشل في جلب الإحصائيات"
                Result.failure(Exception(errorMsg))
            }
        } else {
            // An HTTP error status fails directly. It does not consult the cache, unlike a thrown
            // exception.
            Log.e("SessionsRepository", "خطأ في الاستجابة: ${response.code()}")
            Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
        }
    } catch (e: Exception) {
        Log.e("SessionsRepository", "خطأ في جلب الإحصائيات: ${e.message}")

        // محاولة جلب البيانات من الذاكرة المحلية كحل بديل
        val localStatistics = getCachedStatistics(departmentId, stageId, sectionId, courseId)
        // The fallback is used for any caught exception, including one thrown while saving, if
        // cached statistics exist for the same four parameters. Otherwise the original exception
        // is returned.
        if (localStatistics != null) {
            Log.d("SessionsRepository", "تم جلب الإحصائيات من الذاكرة المحلية")
            Result.success(localStatistics)
        } else {
            Result.failure(e)
        }
    }
}
