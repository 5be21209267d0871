/*
 * Fetches a department's stages from apiService on Dispatchers.IO, passes a successful list to
 * saveStagesLocally and wraps the outcome in Result. Only thrown exceptions fall back to
 * getCachedStages; HTTP errors and unsuccessful bodies return failure without it.
 */
package com.draretec.colleges.data.repository

import android.util.Log
import com.draretec.colleges.data.models.Stage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "SessionsRepository"

/**
 * جلب المراحل للإحصائيات
 *
 * @param departmentId معرف القسم
 * @return Result<List<Stage>> قائمة المراحل أو خطأ
 */
suspend fun SessionsRepository.getStatsStages(
    departmentId: String
): Result<List<Stage>> {
    return withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "جلب المراحل للإحصائيات: departmentId=$departmentId")

            val response = apiService.getStatsStages(departmentId)

            if (!response.isSuccessful) {
                Log.e(TAG, "خطأ في الاستجابة: ${response.code()}")
                return@withContext Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }

            val body = response.body()

            // A 2xx reply can still fail: a null body or success=false gives the body's message,
            // or a default text when none exists.
            if (body == null || !body.success) {
                Log.e(TAG, "فشل في جلب المراحل: ${body?.message}")
                return@withContext Result.failure(Exception(body?.message ?: "فشل في جلب المراحل"))
            }

            // A null stages field counts as empty, so success with zero stages is possible.
            val stages = body.stages ?: emptyList()

            Log.d(TAG, "تم جلب ${stages.size} مرحلة بنجاح")

            // حفظ محلياً
            saveStagesLocally(departmentId, stages)

            Result.success(stages)
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب المراحل: ${e.message}")
            // محاولة جلب من الذاكرة المحلية
            val localStages = getCachedStages(departmentId)
            // An empty cache counts as no cache, so the original exception is returned.
            if (localStages.isNotEmpty()) {
                Log.d(TAG, "تم جلب المراحل من الذاكرة المحلية: ${localStages.size} مرحلة")
                return@withContext Result.success(localStages)
            }
            Result.failure(e)
        }
    }
}
