package com.draretec.colleges.data.repository

import com.draretec.colleges.data.models.ExamSubmitResponse
import com.draretec.colleges.data.models.RecordExamAttendanceRequest

/**
 * Records exam attendance by sending the student's barcode to the backend.
 * Returns the server response on success.
 */
private suspend fun ExamRepository.recordExamAttendanceResult(
    examId: String,
    barcode: String,
    method: String
): Result<ExamSubmitResponse> {
    return try {
        val request = RecordExamAttendanceRequest(
            examId,
            barcode,
            method
        )
        val response = apiService.recordExamAttendance(request)
        if (response.isSuccessful) {
            val body = response.body()
            // A 2xx reply still fails if the body is missing or its success flag is false. The
            // server's message is used when there is one.
            if (body != null && body.success) {
                Result.success(body)
            } else {
                Result.failure(Exception(body?.message ?: "Unknown error"))
            }
        } else {
            Result.failure(Exception("HTTP ${response.code()}"))
        }
    } catch (e: Exception) {
        // Exceptions from the request come back as a failed Result instead of being thrown.
        Result.failure(e)
    }
}
