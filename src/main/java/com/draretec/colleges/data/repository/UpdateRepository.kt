/*
 * Asks the server whether a newer app version exists and reports every outcome as a Result, so
 * callers branch on success or failure instead of catching.
 */
package com.draretec.colleges.data.repository

import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.api.UpdateCheckResponse

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UpdateRepository @Inject constructor(
    private val apiService: ApiService
) {
    suspend fun checkUpdate(versionCode: Int, versionName: String?): Result<UpdateCheckResponse> {
        return try {
            val response = apiService.checkUpdate(versionCode, versionName)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // An HTTP success can still carry success = false in its body; that case fails
                // with the server's message, or with a default text when the message is null.
                if (body.success) {
                    Result.success(body)
                } else {
                    Result.failure(Exception(body.message ?: "فشل في التحقق من التحديثات"))
                }
            } else {
                // Covers both a non-2xx status and a missing body, and keeps none of the server's
                // detail.
                Result.failure(Exception("خطأ في الاتصال"))
            }
        } catch (e: Exception) {
            // Exceptions thrown by the call end up here as failures.
            Result.failure(e)
        }
    }
}
