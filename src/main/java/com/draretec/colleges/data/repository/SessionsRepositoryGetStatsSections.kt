/*
 * Fetches the sections of one stage for statistics and returns them in a Result. It saves each
 * successful list locally under stageId. Only a thrown exception falls back to that saved list.
 * HTTP errors and bodies without a true success flag become failures directly, carrying the server
 * message or status code.
 */
package com.draretec.colleges.data.repository

import android.util.Log
import com.draretec.colleges.data.models.Section

// جلب الشعب للإحصائيات، مع الرجوع إلى الذاكرة المحلية عند حدوث استثناء
suspend fun SessionsRepository.getStatsSections(stageId: String): Result<List<Section>> {
    return try {
        Log.d("SessionsRepository", "جلب الشعب للإحصائيات: stageId=$stageId")
        val response = apiService.getStatsSections(stageId)

        if (response.isSuccessful) {
            val body = response.body()
            if (body?.success == true) {
                Log.d("SessionsRepository", "تم جلب ${body.sections?.size ?: 0} شعبة بنجاح")
                // The list is saved before it is returned, and a null list is stored and returned
                // as empty.
                saveSectionsLocally(stageId, body.sections ?: emptyList())
                Result.success(body.sections ?: emptyList())
            } else {
                Log.e("SessionsRepository", "فشل في جلب الشعب: ${body?.message}")
                Result.failure(Exception(body?.message ?: "فشل في جلب الشعب"))
            }
        } else {
            Log.e("SessionsRepository", "خطأ في الاستجابة: ${response.code()}")
            Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
        }
    } catch (e: Exception) {
        Log.e("SessionsRepository", "خطأ في جلب الشعب: ${e.message}")
        val cachedSections = getCachedSections(stageId)
        // An empty cached list is treated as having no cache, so the original exception is
        // returned.
        if (cachedSections.isNotEmpty()) {
            Log.d("SessionsRepository", "تم جلب الشعب من الذاكرة المحلية: ${cachedSections.size} شعبة")
            Result.success(cachedSections)
        } else {
            Result.failure(e)
        }
    }
}
