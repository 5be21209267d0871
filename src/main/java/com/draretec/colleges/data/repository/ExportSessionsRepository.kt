/*
 * Wraps the ApiService calls behind an export screen in Kotlin Result values: fetching
 * departments, fetching the stages of a department, fetching the courses of a department and
 * stage, and exporting sessions for a chosen department, stage and course. Each call sends a fixed
 * action string plus the selected ids. A response counts as success only when it is
 * HTTP-successful and has a body. Otherwise the failure carries an Arabic message with the
 * response's status message. Only the export call also turns timeouts into a single retry message.
 */
package com.draretec.colleges.data.repository

import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.api.ExportRequest
import com.draretec.colleges.data.api.ExportSessionsExportResponse
import com.draretec.colleges.data.api.ExportSessionsResponse
import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Repository لتصدير الجلسات
 */
@Singleton
class ExportSessionsRepository @Inject constructor(
    private val apiService: ApiService
) {
    
    /**
     * جلب بيانات الأقسام المتاحة للتصدير
     */
    suspend fun getExportSessionsData(): Result<ExportSessionsResponse> {
        return try {
            val response = apiService.getExportSessionsData("get_departments")
            // The body is read twice, so the non-null check here is what makes the later !! hold.
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("فشل في جلب بيانات التصدير: ${response.message()}"))
            }
        } catch (e: Exception) {
            // Any exception from the request, including network errors, is returned unchanged as a
            // failure.
            Result.failure(e)
        }
    }
    
    /**
     * جلب مراحل القسم المحدد
     */
    suspend fun getStagesForDepartment(departmentId: String): Result<ExportSessionsResponse> {
        return try {
            // The department id is sent as a named parameter next to the fixed stages action.
            val response = apiService.getStagesForDepartment("get_stages", departmentId = departmentId)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("فشل في جلب المراحل: ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * جلب مواد المرحلة المحددة
     */
    suspend fun getCoursesForStage(
        departmentId: String,
        stageId: String
    ): Result<ExportSessionsResponse> {
        return try {
            // Both ids are needed because courses are looked up per department and stage.
            val response = apiService.getCoursesForStage(
                "get_courses",
                departmentId = departmentId,
                stageId = stageId
            )
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("فشل في جلب المواد: ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * تصدير بيانات الجلسات
     */
    suspend fun exportAllSessions(request: ExportRequest): Result<ExportSessionsExportResponse> {
        return try {
            val response = apiService.exportAllSessions(
                "export_all_sessions",
                departmentId = request.departmentId,
                stageId = request.stageId,
                courseId = request.courseId
            )
            // On HTTP 408 or 504 the failure uses the timeout message. Any other failing code, for
            // example 500, reports the response message instead.
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                // Check if it's a timeout error
                val errorMsg = if (response.code() == 408 || response.code() == 504) {
                    "انتهت مهلة الاتصال. يرجى المحاولة مرة أخرى."
                } else {
                    "فشل في تصدير الجلسات: ${response.message()}"
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is a subclass of IOException, so this clause must come before
            // the IOException one, or it would never be reached.
            Result.failure(Exception("انتهت مهلة الاتصال. يرجى المحاولة مرة أخرى."))
        } catch (e: IOException) {
            // Any other IOException whose message contains "timeout" in any letter case, such as
            // "Read timeout", gets the same timeout message. A null message falls through to the
            // generic connection error.
            if (e.message?.contains("timeout", ignoreCase = true) == true) {
                Result.failure(Exception("انتهت مهلة الاتصال. يرجى المحاولة مرة أخرى."))
            } else {
                Result.failure(Exception("خطأ في الاتصال: ${e.message}"))
            }
        } catch (e: Exception) {
            // Non-IO exceptions are passed through unchanged, without a translated message.
            Result.failure(e)
        }
    }
}
