/*
 * Fetches student statistics on the IO dispatcher and returns the parsed body. A failed HTTP
 * status or an empty body is thrown as an exception, not wrapped in a Result.
 */
package com.draretec.colleges.data.repository

import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.models.StudentStatisticsResponse

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class StudentStatisticsRepository @Inject constructor(
    private val apiService: ApiService
) {
    suspend fun getStudentStatistics(): StudentStatisticsResponse = withContext(Dispatchers.IO) {
        val response = apiService.getStudentStatistics()
        // Callers must catch this, because the HTTP status message from response.message() is
        // appended to the error text.
        if (!response.isSuccessful || response.body() == null) {
            throw Exception("فشل في تحميل الإحصائيات: ${response.message()}")
        }
        response.body()!!
    }
}
