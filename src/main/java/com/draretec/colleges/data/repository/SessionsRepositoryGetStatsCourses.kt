/*
 * Fetches the courses of one section for statistics and returns them in a Result. Each successful
 * list is saved locally under sectionId. Only a thrown exception reads that saved list back. A
 * non-2xx code, or a body whose success flag isn't true, fails at once without touching it.
 */
package com.draretec.colleges.data.repository

import android.util.Log
import com.draretec.colleges.data.models.Course

// جلب المواد للإحصائيات، مع الرجوع إلى الذاكرة المحلية عند حدوث استثناء
suspend fun SessionsRepository.getStatsCourses(sectionId: String): Result<List<Course>> {
    return try {
        Log.d("SessionsRepository", "جلب المواد للإحصائيات: sectionId=$sectionId")
        val response = apiService.getStatsCourses(sectionId)

        if (response.isSuccessful) {
            val body = response.body()
            if (body?.success == true) {
                Log.d("SessionsRepository", "تم جلب ${body.courses?.size ?: 0} مادة بنجاح")
                // A null course list is saved and returned as an empty list, so a success never
                // carries null.
                saveCoursesLocally(sectionId, body.courses ?: emptyList())
                Result.success(body.courses ?: emptyList())
            } else {
                Log.e("SessionsRepository", "فشل في جلب المواد: ${body?.message}")
                Result.failure(Exception(body?.message ?: "فشل في جلب المواد"))
            }
        } else {
            Log.e("SessionsRepository", "خطأ في الاستجابة: ${response.code()}")
            Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
        }
    } catch (e: Exception) {
        Log.e("SessionsRepository", "خطأ في جلب المواد: ${e.message}")
        val cachedCourses = getCachedCourses(sectionId)
        // An empty cached list counts as a miss, so the caught exception is returned instead of an
        // empty success.
        if (cachedCourses.isNotEmpty()) {
            Log.d("SessionsRepository", "تم جلب المواد من الذاكرة المحلية: ${cachedCourses.size} مادة")
            Result.success(cachedCourses)
        } else {
            Result.failure(e)
        }
    }
}
