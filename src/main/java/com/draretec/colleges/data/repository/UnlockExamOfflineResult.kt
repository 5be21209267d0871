package com.draretec.colleges.data.repository

import android.util.Base64
import com.draretec.colleges.data.models.ExamDownloadResponse
import com.draretec.colleges.data.models.ExamUnlockQrData
import com.draretec.colleges.utils.AESUtils

/**
 * Unlocks a locally stored exam using its master key (read from the QR code):
 * derives the per-user key, opens the key box, decrypts the payload and stores
 * the decrypted exam for offline use. Errors are returned as a failed [Result].
 */
private suspend fun ExamRepository.unlockExamOfflineResult(
    masterKeyBase64: String,
    examId: String
): Result<ExamDownloadResponse> {
    return try {
        var cleanMasterKey = masterKeyBase64.trim()
        // The QR code may hold a JSON object. A non-empty kExamMaster replaces the text. If
        // parsing fails or the field is empty, the whole trimmed text is tried as Base64.
        if (cleanMasterKey.startsWith("{") && cleanMasterKey.endsWith("}")) {
            try {
                val qrData = gson.fromJson(cleanMasterKey, ExamUnlockQrData::class.java)
                val extracted = qrData.kExamMaster
                if (!extracted.isNullOrEmpty()) {
                    cleanMasterKey = extracted.trim()
                    android.util.Log.d("ExamRepository", "Extracted master key from JSON QR code")
                }
            } catch (e: Exception) {
                android.util.Log.e("ExamRepository", "Failed to parse QR JSON: ${e.message}")
            }
        }

        // Invalid Base64 throws here and is turned into null, so it reports the unreadable-code
        // message.
        val masterKey = try {
            Base64.decode(cleanMasterKey, Base64.DEFAULT)
        } catch (e: Exception) {
            android.util.Log.e("ExamRepository", "Base64 decode failed: ${e.message}")
            null
        }

        if (masterKey == null) {
            android.util.Log.e("ExamRepository", "Master key is null after base64 decode")
            return Result.failure(Exception("الكود المقروء غير صالح أو تالف"))
        }

        val user = preferencesManager.getCachedProfileData()
        val userId = user?.id

        if (userId == null) {
            android.util.Log.e("ExamRepository", "User ID is null")
            return Result.failure(Exception("يرجى التأكد من تسجيل الدخول"))
        }

        val kReveal = AESUtils.deriveKReveal(masterKey, userId)
        if (kReveal == null) {
            android.util.Log.e("ExamRepository", "Failed to derive kReveal")
            return Result.failure(Exception("فشل اشتقاق مفتاح فك التشفير"))
        }

        // decryptKeyBox takes its key as Base64 text, encoded here without line breaks.
        val kRevealBase64 = Base64.encodeToString(kReveal, Base64.NO_WRAP)

        val skeletonResponse = loadLocalExam(examId) ?: run {
            android.util.Log.e("ExamRepository", "Local skeleton exam not found")
            return Result.failure(Exception("ملفات الامتحان غير موجودة"))
        }
        val encryptedPayload = skeletonResponse.payload ?: run {
            android.util.Log.e("ExamRepository", "Payload missing from skeleton")
            return Result.failure(Exception("بيانات الامتحان مفقودة"))
        }
        val encryptedKeyBox = skeletonResponse.keyBox ?: run {
            android.util.Log.e("ExamRepository", "KeyBox missing from skeleton")
            return Result.failure(Exception("صندوق المفاتيح مفقود"))
        }

        // A key box that will not open is reported as a code not meant for this student or exam.
        val kContent = AESUtils.decryptKeyBox(encryptedKeyBox, kRevealBase64) ?: run {
            android.util.Log.e("ExamRepository", "Failed to decrypt keyBox to get kContent")
            return Result.failure(Exception("الكود غير مخصص لهذا الطالب أو الامتحان"))
        }

        val decryptedJson = AESUtils.decryptExamWithKey(encryptedPayload, kContent) ?: run {
            android.util.Log.e("ExamRepository", "Failed to decrypt exam payload with kContent")
            return Result.failure(Exception("فشل فك التشفير النهائي"))
        }

        val examData = gson.fromJson(decryptedJson, ExamDownloadResponse::class.java)

        // Nothing is written until both decryptions succeed. Every earlier failure returns with
        // storage untouched.
        saveExamLocally(examData)
        saveCachedExamMetadata(examData)
        
        // This stores the extracted key rather than the raw JSON, under "qr_" plus the exam id.
        com.draretec.colleges.security.SecureStorageManager.saveEncryptedData(context, "qr_$examId", cleanMasterKey)
        
        decryptStoredMedia(examId)
        preloadExamImages(examId, examData.questions ?: emptyList())

        Result.success(examData)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
