/*
 * Coordinates exam data between the backend API and app-private storage: it fetches exam lists,
 * downloads exam packages, unlocks encrypted exam content, submits answers and records attendance,
 * returning most outcomes as a Result instead of throwing. Downloaded exams follow a staged path:
 * downloadExam can store a locked copy holding the encrypted payload and key box, then unlockExam
 * (key fetched online) or unlockExamOffline (master key from a QR code) opens the key box,
 * decrypts the payload and rewrites the same local entry. Question images are fetched by
 * preloadExamImages and, while the media key under "qr_<examId>" is absent, kept as .enc files
 * that decryptStoredMedia opens later. Pending submissions, attendance queues, session state and
 * several caches are EncryptionUtils-encrypted files in filesDir, named by a fixed prefix plus an
 * exam id or random id.
 */
package com.draretec.colleges.data.repository

import com.draretec.colleges.utils.AESUtils
import com.draretec.colleges.data.models.ExamUnlockQrData
import android.util.Base64
import android.content.Context
import android.util.Log
import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.manager.SecureTimeManager
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.data.models.ExamAttendanceRecord
import com.draretec.colleges.data.models.ExamDownloadResponse
import com.draretec.colleges.data.models.ExamSubmissionPayload
import com.draretec.colleges.data.models.ExamSubmitResponse
import com.draretec.colleges.data.models.ExamType
import com.draretec.colleges.data.models.Question
import com.draretec.colleges.data.models.RecordExamAttendanceRequest
import com.draretec.colleges.data.models.Violation
import com.draretec.colleges.security.SecureStorageManager
import com.draretec.colleges.utils.EncryptionUtils
import com.draretec.colleges.utils.NetworkUtils
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Hilt provides one shared instance, so the Gson object and every file-name prefix below are
 * common to all callers. Methods wrapped in withContext(Dispatchers.IO) move their work off the
 * caller's thread, while the plain non-suspend file helpers run on whatever thread calls them.
 */
@Singleton
class ExamRepository @Inject constructor(
    private val apiService: ApiService,
    private val preferencesManager: PreferencesManager,
    private val secureTimeManager: SecureTimeManager,
    private val networkUtils: NetworkUtils,
    @ApplicationContext private val context: Context
) {
    /**
     * One Gson instance serialises every stored record and parses every decrypted payload, so the
     * field names of the model classes define the on-disk JSON format.
     */
    private val gson = Gson()
    /**
     * unlockExamOfflineResult writes the same tag string literally instead of using this field.
     */
    private val TAG = "ExamRepository"

    /**
     * A successful body first re-syncs SecureTimeManager from serverTime so later time checks use
     * server time. A missing body or success=false becomes a failure carrying the server message,
     * a non-2xx status becomes "HTTP <code>", and any thrown exception is returned as the failure
     * instead of propagating.
     */
    suspend fun fetchExams(): Result<List<Exam>> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.fetchExams()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    if (body.serverTime != null) {
                        secureTimeManager.syncTime(body.serverTime)
                    }
                    Result.success(body.data)
                } else {
                    Result.failure(Exception(body?.message ?: "Unknown error"))
                }
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Downloads one exam for this device and stores it locally. Depending on what the server
     * sends, the stored result is either a locked copy (payload and key box still encrypted), a
     * payload decrypted with AESUtils.decryptExam, or plain legacy data.
     */
    suspend fun downloadExam(examId: String, deviceId: String): Result<ExamDownloadResponse> = withContext(Dispatchers.IO) {
        try {
            // Signs the download request with the exam id, user id, device id and a timestamp.
            val userId = preferencesManager.getCachedProfileData()?.id ?: ""
            // Seconds, not milliseconds; the same value is both signed and sent, e.g. 12345678 ms
            // gives 12345.
            val reqTimestamp = System.currentTimeMillis() / 1000L
            val secret = com.draretec.colleges.security.SecureApiRegistry.getSecret("API_SECRET")
            val expectedSignature = try {
                // Colon-joined message, e.g. exam "e1", user "u7", device "d9", timestamp 12345
                // gives "e1:u7:d9:12345"; the field order is part of the signed text, so changing
                // it changes every signature.
                val message = "$examId:$userId:$deviceId:$reqTimestamp"
                val mac = javax.crypto.Mac.getInstance("HmacSHA256")
                val secretKey = javax.crypto.spec.SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256")
                mac.init(secretKey)
                val hash = mac.doFinal(message.toByteArray(Charsets.UTF_8))
                // Lower-case hex of the 32-byte HMAC-SHA256 digest, 64 characters in all; each
                // byte is formatted with two digits so leading zeros are kept.
                hash.joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                ""
            }

            val response = apiService.downloadExam(examId, deviceId, reqTimestamp, expectedSignature)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    // Time sync happens before any branch, so locked, decrypted and legacy
                    // downloads all update SecureTimeManager.
                    if (body.serverTime != null) {
                        secureTimeManager.syncTime(body.serverTime)
                    }
                    
                    // Payload and key box present: keep them encrypted and store a locked exam entry
                    if (!body.payload.isNullOrEmpty() && !body.keyBox.isNullOrEmpty()) {
                        // Questions come from the plaintext data section when the server includes
                        // one; a missing section gives an empty list, so no images are preloaded
                        // here.
                        val questions = body.data?.questions ?: emptyList()
                        // Positional arguments fill Exam's parameters in declaration order, so the
                        // literals 1, "started" and false depend on that order; title falls back
                        // to "Locked Exam" and the numeric fields to 0.
                        val examObj = com.draretec.colleges.data.models.Exam(
                            examId,
                            body.data?.exam?.title ?: "Locked Exam",
                            body.data?.exam?.courseName,
                            body.data?.exam?.examType ?: ExamType.QUIZ,
                            body.data?.exam?.startAt ?: "",
                            body.data?.exam?.durationMinutes ?: 0,
                            1,
                            "started",
                            null,
                            body.data?.exam?.totalMarks ?: 0.0,
                            body.data?.exam?.passMarks ?: 0.0,
                            null,
                            null,
                            body.data?.exam?.maxExitCount,
                            body.data?.exam?.unlockCode,
                            body.data?.exam?.oneWayMode,
                            false
                        )
                        
                        // Carries the still-encrypted payload and keyBox forward; unlockExam and
                        // unlockExamOfflineResult later read exactly these two fields from the
                        // stored copy.
                        val freshData = com.draretec.colleges.data.models.ExamDownloadResponse(
                            exam = examObj,
                            questions = questions,
                            payload = body.payload,
                            keyBox = body.keyBox
                        )
                        
                        // Preload media images
                        preloadExamImages(examId, freshData.questions ?: emptyList())
                        
                        // Stores the locked copy under the exam id and writes its metadata file;
                        // hasExamFile needs both to report the exam as present.
                        saveExamLocally(freshData)
                        saveCachedExamMetadata(freshData)
                        return@withContext Result.success(freshData)
                    }
                    
                    // Otherwise decrypt the payload directly
                    var freshData: ExamDownloadResponse? = null
                    // Single-layer path: AESUtils.decryptExam opens the payload without a key box;
                    // a null result or a JSON parse error leaves freshData null and ends in the
                    // failure below.
                    if (!body.payload.isNullOrEmpty()) {
                        val decryptedJson = com.draretec.colleges.utils.AESUtils.decryptExam(body.payload)
                        if (decryptedJson != null) {
                            try {
                                freshData = gson.fromJson(decryptedJson, ExamDownloadResponse::class.java)
                            } catch (e: Exception) {
                                android.util.Log.e(TAG, "❌ Failed to parse decrypted exam JSON: ${e.message}")
                            }
                        } else {
                            android.util.Log.e(TAG, "❌ Exam decryption failed")
                        }
                    } else {
                        // Fallback to legacy unencrypted data
                        freshData = body.data
                    }
                    
                    // Reached when decryption or parsing failed, or when the legacy data section
                    // was absent.
                    if (freshData == null) {
                        return@withContext Result.failure(Exception("فشل فك تشفير بيانات الامتحان"))
                    }
                    
                    // Store QR payload securely if it exists
                    if (freshData.kExamMaster != null) {
                        // Stored before decryptStoredMedia runs because that method reads the
                        // media key from this same "qr_" entry and returns early without it.
                        com.draretec.colleges.security.SecureStorageManager.saveEncryptedData(context, "qr_$examId", freshData.kExamMaster)
                        decryptStoredMedia(examId)
                    }
                    
                    // Preload media images
                    preloadExamImages(examId, freshData.questions ?: emptyList())
                    
                    // Written after media handling, so a failed image download never prevents the
                    // exam itself from being saved.
                    saveExamLocally(freshData)
                    saveCachedExamMetadata(freshData)
                    Result.success(freshData)
                } else {
                    Result.failure(Exception(body?.message ?: "Unknown error"))
                }
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Tries unlockExam ahead of time. An unlock failure is reported as success(false) rather than
     * failure, so a caller sees "not available yet"; since unlockExam catches its own exceptions,
     * the failure branch here is reached only if the logging or result checks throw.
     */
    suspend fun prefetchKReveal(examId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Attempting pre-emptive unlock and image preloading for $examId")
            // Fetch the kReveal and QR payload
            val unlockResult = unlockExam(examId)
            if (unlockResult.isSuccess) {
                Log.d(TAG, "✅ Pre-emptive unlock/preload successful for $examId")
                return@withContext Result.success(true)
            } else {
                Log.w(TAG, "⚠️ Pre-emptive unlock skipped or failed (likely too early): ${unlockResult.exceptionOrNull()?.message}")
                return@withContext Result.success(false)
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error during pre-emptive unlock: ${e.message}")
            return@withContext Result.failure(e)
        }
    }

    /**
     * Opens a locally stored locked exam with the kReveal key: a key saved under
     * "k_reveal_<examId>" is reused, otherwise it is fetched from the server and persisted.
     * kReveal then decrypts the key box into a content key, which decrypts the payload, and the
     * decrypted exam replaces the locked local entry.
     */
    suspend fun unlockExam(examId: String): Result<ExamDownloadResponse> = withContext(Dispatchers.IO) {
        try {
            // A key saved by an earlier call lets this method complete without any network access.
            var kReveal = com.draretec.colleges.security.SecureStorageManager.loadDecryptedData(context, "k_reveal_$examId")
            
            if (kReveal == null) {
                // The UnknownHostException type lets callers tell the no-network case apart from
                // server and decryption failures.
                if (!networkUtils.isConnectedToInternet()) {
                    Log.w(TAG, "Offline and kReveal missing for exam $examId. Skipping network unlock.")
                    return@withContext Result.failure(java.net.UnknownHostException("لا يوجد اتصال بالإنترنت لتحميل مفتاح فك التشفير"))
                }

                val response = apiService.unlockExam(examId)
                // A 2xx response whose data lacks kReveal stores nothing and falls through to the
                // final "key not available" failure below.
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!.data
                    kReveal = data?.kReveal
                    if (kReveal != null) {
                        com.draretec.colleges.security.SecureStorageManager.saveEncryptedData(context, "k_reveal_$examId", kReveal)
                    }
                    // Store QR payload securely if it exists
                    if (data?.kExamMaster != null) {
                        com.draretec.colleges.security.SecureStorageManager.saveEncryptedData(context, "qr_$examId", data.kExamMaster)
                    }
                } else {
                    // The raw error body text becomes the failure message; when it is null a fixed
                    // message is used instead.
                    val errStr = response.errorBody()?.string()
                    return@withContext Result.failure(Exception(errStr ?: "فشل الحصول على مفتاح فك التشفير من السيرفر"))
                }
            }

            if (kReveal != null) {
                // Each missing piece (local exam, payload, keyBox) returns its own failure, so a
                // locked copy from downloadExam must already be stored before unlocking.
                val localDownload = loadLocalExam(examId) ?: return@withContext Result.failure(Exception("ملفات الامتحان غير موجودة ، يرجى إعادة التحميل"))
                val payload = localDownload.payload ?: return@withContext Result.failure(Exception("بيانات الامتحان المشفرة مفقودة"))
                val keyBox = localDownload.keyBox ?: return@withContext Result.failure(Exception("صندوق المفاتيح مفقود"))
                
                // Two-step decryption: kReveal opens the key box to yield the content key, and
                // that key decrypts the exam payload; a null at either step ends in a failure.
                val masterKey = com.draretec.colleges.utils.AESUtils.decryptKeyBox(keyBox, kReveal) ?: return@withContext Result.failure(Exception("فشل فك تشفير صندوق المفاتيح"))
                val decryptedJson = com.draretec.colleges.utils.AESUtils.decryptExamWithKey(payload, masterKey) ?: return@withContext Result.failure(Exception("فشل فك تشفير محتوى الامتحان"))
                val decryptedData = gson.fromJson(decryptedJson, ExamDownloadResponse::class.java)
                
                // Overwrites the locked entry and its metadata with the decrypted exam, so the
                // readable questions are available offline from now on.
                saveExamLocally(decryptedData)
                saveCachedExamMetadata(decryptedData)
                
                // Decrypt any stored late images
                decryptStoredMedia(examId)
                // Runs after the key handling above, so images downloaded now can be decrypted at
                // once when a "qr_" key was stored.
                preloadExamImages(examId, decryptedData.questions ?: emptyList())
                
                return@withContext Result.success(decryptedData)
            }
            
            // Reached only when neither storage nor the server supplied kReveal.
            return@withContext Result.failure(Exception("مفتاح فك التشفير غير متوفر"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun verifyUnlockCode(examId: String, code: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.verifyUnlockCode(examId, code)
            // Only a 2xx response with success=true counts as a valid code; anything else,
            // including a wrong code, is a failure with the server's message or a fixed fallback.
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.body()?.message ?: "الرمز السري غير صحيح"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlocks a downloaded exam offline with the given master key and
     * stores the resulting offline key under '.sys_cache_'.
     */
    suspend fun unlockExamOffline(examId: String, masterKeyBase64: String): Result<ExamDownloadResponse> = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher and delegates; the helper takes the master key first and the
        // exam id second, the reverse of this method's parameters.
        unlockExamOfflineResult(masterKeyBase64, examId)
    }

    /**
     * Unlocks a locally stored exam using its master key (read from the QR code):
     * derives the per-user key, opens the key box, decrypts the payload and stores
     * the decrypted exam for offline use. Errors are returned as a failed [Result].
     */
    private suspend fun unlockExamOfflineResult(
        masterKeyBase64: String,
        examId: String
    ): Result<ExamDownloadResponse> {
        return try {
            // QR text may be a bare Base64 master key or a JSON object; braced text is parsed as
            // ExamUnlockQrData and its kExamMaster replaces the input, e.g. a kExamMaster value of
            // " abc= " becomes "abc=". Unparsable JSON is only logged and the raw text goes on to
            // Base64 decoding.
            var cleanMasterKey = masterKeyBase64.trim()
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

            // Android's Base64.decode throws IllegalArgumentException on malformed input; mapping
            // that to null produces the "invalid code" failure below instead of the generic catch.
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

            // The derived key depends on the signed-in user's id, so nothing can be unlocked
            // without a cached profile.
            if (userId == null) {
                android.util.Log.e("ExamRepository", "User ID is null")
                return Result.failure(Exception("يرجى التأكد من تسجيل الدخول"))
            }

            // kReveal is derived locally from the master key and the user id instead of being
            // fetched, which lets this path work without a connection.
            val kReveal = AESUtils.deriveKReveal(masterKey, userId)
            if (kReveal == null) {
                android.util.Log.e("ExamRepository", "Failed to derive kReveal")
                return Result.failure(Exception("فشل اشتقاق مفتاح فك التشفير"))
            }

            // decryptKeyBox takes the key as Base64 text; NO_WRAP keeps that text free of inserted
            // line breaks.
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

            // A master key meant for another student or exam derives a kReveal that cannot open
            // this key box, which is why a null here is reported as a code mismatch.
            val kContent = AESUtils.decryptKeyBox(encryptedKeyBox, kRevealBase64) ?: run {
                android.util.Log.e("ExamRepository", "Failed to decrypt keyBox to get kContent")
                return Result.failure(Exception("الكود غير مخصص لهذا الطالب أو الامتحان"))
            }

            val decryptedJson = AESUtils.decryptExamWithKey(encryptedPayload, kContent) ?: run {
                android.util.Log.e("ExamRepository", "Failed to decrypt exam payload with kContent")
                return Result.failure(Exception("فشل فك التشفير النهائي"))
            }

            val examData = gson.fromJson(decryptedJson, ExamDownloadResponse::class.java)

            saveExamLocally(examData)
            saveCachedExamMetadata(examData)
        
            // Stores the extracted bare key, not the raw QR JSON, under "qr_", the entry that
            // preloadExamImages and decryptStoredMedia decode as Base64.
            com.draretec.colleges.security.SecureStorageManager.saveEncryptedData(context, "qr_$examId", cleanMasterKey)
        
            // Media handling comes after the key is saved, because both media methods read the key
            // from storage.
            decryptStoredMedia(examId)
            preloadExamImages(examId, examData.questions ?: emptyList())

            Result.success(examData)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Submits answers with an HMAC-SHA256 signature over this repository's Gson serialisation of
     * the payload, so adding or renaming ExamSubmissionPayload fields changes the signed text.
     * Errors follow the same success / HTTP code / exception mapping as fetchExams.
     */
    suspend fun submitExam(payload: ExamSubmissionPayload, isForced: Boolean = false): Result<ExamSubmitResponse> = withContext(Dispatchers.IO) {
        try {
            val reqJson = gson.toJson(payload)
            val secret = com.draretec.colleges.security.SecureApiRegistry.getSecret("API_SECRET")
            val expectedSignature = try {
                val mac = javax.crypto.Mac.getInstance("HmacSHA256")
                val secretKey = javax.crypto.spec.SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256")
                mac.init(secretKey)
                val hash = mac.doFinal(reqJson.toByteArray(Charsets.UTF_8))
                hash.joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                ""
            }

            val response = apiService.submitExam(expectedSignature, payload)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    // On a normal successful submission deleteLocalExam removes both the stored
                    // exam and its metadata file, so hasExamFile turns false; pending submission
                    // files are not touched here.
                    if (!isForced) {
                        deleteLocalExam(payload.examId) // Keep the local exam when the submission was forced
                    }
                    Result.success(body)
                } else {
                    Result.failure(Exception(body?.message ?: "Unknown error"))
                }
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetches graded results without caching or time sync; a successful response with no data is
     * still a failure.
     */
    suspend fun viewResults(examId: String): Result<ExamDownloadResponse> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.viewResults(examId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    val data = body.data ?: return@withContext Result.failure(Exception("No exam data in results response"))
                    Result.success(data)
                } else {
                    Result.failure(Exception(body?.message ?: "Unknown error"))
                }
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Network first with a cache fallback: success replaces staff_exams_cache.json, while an HTTP
     * error or an exception returns the cached list when it is non-empty. A 2xx body with
     * success=false fails directly without consulting the cache.
     */
    suspend fun fetchStaffExams(): Result<List<Exam>> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.fetchStaffExams()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    val exams = body.data
                    saveStaffExamsLocally(exams) // Cache locally
                    Result.success(exams)
                } else {
                    Result.failure(Exception(body?.message ?: "Unknown error"))
                }
            } else {
                // If backend returns an HTTP error, load from cache
                val cached = loadLocalStaffExams()
                if (cached.isNotEmpty()) {
                    Result.success(cached)
                } else {
                    Result.failure(Exception("HTTP ${response.code()}"))
                }
            }
        } catch (e: Exception) {
            // Network error, load from cache
            val cached = loadLocalStaffExams()
            if (cached.isNotEmpty()) {
                Result.success(cached)
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Runs on the IO dispatcher and delegates; nothing is queued here when the request fails,
     * saveOfflineExamAttendance is the separate path for storing scans.
     */
    suspend fun recordExamAttendance(examId: String, barcode: String, method: String): Result<ExamSubmitResponse> = withContext(Dispatchers.IO) {
        recordExamAttendanceResult(examId, barcode, method)
    }

    /**
     * Records exam attendance by sending the student's barcode to the backend.
     * Returns the server response on success.
     */
    private suspend fun recordExamAttendanceResult(
        examId: String,
        barcode: String,
        method: String
    ): Result<ExamSubmitResponse> {
        return try {
            // Arguments are positional, so their order must match RecordExamAttendanceRequest's
            // parameter order.
            val request = RecordExamAttendanceRequest(
                examId,
                barcode,
                method
            )
            val response = apiService.recordExamAttendance(request)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    Result.success(body)
                } else {
                    Result.failure(Exception(body?.message ?: "Unknown error"))
                }
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * One cache policy for all three failure kinds: a success=false body, an HTTP error or an
     * exception each return the cached history when it is non-empty. A successful fetch always
     * overwrites the cache, with an empty list when data is null.
     */
    suspend fun fetchExamAttendance(examId: String): Result<List<ExamAttendanceRecord>> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getExamAttendance(examId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    val data = body.data ?: emptyList()
                    cacheExamAttendanceHistory(examId, data)
                    Result.success(data)
                } else {
                    val cached = loadCachedExamAttendanceHistory(examId)
                    if (cached.isNotEmpty()) {
                        Result.success(cached)
                    } else {
                        Result.failure(Exception(body?.message ?: "Unknown error"))
                    }
                }
            } else {
                val cached = loadCachedExamAttendanceHistory(examId)
                if (cached.isNotEmpty()) {
                    Result.success(cached)
                } else {
                    Result.failure(Exception("HTTP ${response.code()}"))
                }
            }
        } catch (e: Exception) {
            val cached = loadCachedExamAttendanceHistory(examId)
            if (cached.isNotEmpty()) {
                Result.success(cached)
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Fetches every question image into filesDir/exam_media/<examId>. For each file the order is:
     * skip if the decrypted file exists, decrypt an existing .enc when the key is present, skip if
     * an .enc still exists, otherwise download and store decrypted or as .enc. Failures are logged
     * per file and never stop the loop or reach the caller.
     */
    suspend fun preloadExamImages(examId: String, questions: List<Question>): Unit = withContext(Dispatchers.IO) {
        // Load the media key, if already available
        val base64Key = com.draretec.colleges.security.SecureStorageManager.loadDecryptedData(context, "qr_$examId")
        // A missing or malformed stored key becomes null, which sends every downloaded file to the
        // store-encrypted branch.
        val kExamMaster = base64Key?.let { 
            try {
                android.util.Base64.decode(it, android.util.Base64.DEFAULT)
            } catch (e: Exception) {
                null
            }
        }
        
        val examDir = File(context.filesDir, "exam_media/$examId")
        if (!examDir.exists()) {
            examDir.mkdirs()
        }

        // Used only for the log count; the loop below checks mediaUrl again itself.
        val imageQuestions = questions.filter { !it.mediaUrl.isNullOrEmpty() }
        Log.d(TAG, "Starting preloading of ${imageQuestions.size} images for exam $examId")

        for (question in questions) {
            val mediaUrl = question.mediaUrl
            if (mediaUrl.isNullOrEmpty()) continue

            // Only the last path segment names the file, e.g. "media/q1/fig.png" gives fig.png and
            // fig.png.enc; two URLs with the same final name share one file, and getLocalImagePath
            // uses the same rule to find it.
            val fileName = File(mediaUrl).name
            val targetFile = File(examDir, fileName)
            val encTargetFile = File(examDir, "$fileName.enc")

            // If decrypted file already exists, skip
            if (targetFile.exists()) continue

            // If we have the key, try to decrypt if an encrypted file already exists (2-phase flow)
            if (kExamMaster != null && encTargetFile.exists()) {
                try {
                    val encryptedBytes = encTargetFile.readBytes()
                    val decryptedBytes = com.draretec.colleges.utils.AESUtils.decryptCBC(encryptedBytes, kExamMaster)
                    if (decryptedBytes != null) {
                        targetFile.writeBytes(decryptedBytes)
                        // Clean up encrypted file once decrypted
                        encTargetFile.delete()
                        Log.d(TAG, "Successfully decrypted image from local cache: $fileName")
                        continue
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed late decryption for $fileName: ${e.message}")
                }
            }

            // If encrypted file exists but we don't have key yet, skip downloading it again
            if (encTargetFile.exists()) continue

            // Attempt download with a short delay before each file
            try {
                // A 200 ms pause before each download spaces the requests out; 10 images add about
                // 2 seconds.
                delay(200)
                
                Log.d(TAG, "Downloading image: $mediaUrl")
                val response = apiService.downloadExamMedia(examId, mediaUrl)
                // Non-2xx responses and null bodies write nothing, so neither file exists and the
                // image is requested again on the next call.
                if (response.isSuccessful) {
                    // The whole image body is read into memory before it is written.
                    val bytes = response.body()?.bytes()
                    if (bytes != null) {
                        if (kExamMaster != null) {
                            val decryptedBytes = com.draretec.colleges.utils.AESUtils.decryptCBC(bytes, kExamMaster)
                            if (decryptedBytes != null) {
                                targetFile.writeBytes(decryptedBytes)
                                Log.d(TAG, "Downloaded and decrypted image: $fileName")
                            } else {
                                // Didn't decrypt? Save as encrypted fallback for late decryption
                                encTargetFile.writeBytes(bytes)
                            }
                        } else {
                            // No key yet. Save as encrypted fallback.
                            encTargetFile.writeBytes(bytes)
                            Log.d(TAG, "Downloaded and saved encrypted blob: $fileName.enc")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed downloading image $mediaUrl: ${e.message}")
            }
        }
    }

    /**
     * Late decryption pass: turns each .enc file in the exam's media folder into its decrypted
     * counterpart using the Base64 key under "qr_<examId>". It returns quietly when the key, its
     * decoding or the folder is missing; an .enc that fails decryption stays for a later attempt.
     */
    suspend fun decryptStoredMedia(examId: String): Unit = withContext(Dispatchers.IO) {
        val base64Key = com.draretec.colleges.security.SecureStorageManager.loadDecryptedData(context, "qr_$examId") ?: return@withContext
        val kExamMaster = try {
            android.util.Base64.decode(base64Key, android.util.Base64.DEFAULT)
        } catch (e: Exception) {
            return@withContext
        }
        
        val examDir = File(context.filesDir, "exam_media/$examId")
        if (!examDir.exists()) return@withContext

        // listFiles returns null when the folder cannot be read, in which case no file is
        // processed.
        examDir.listFiles()?.filter { it.name.lowercase().endsWith(".enc") }?.forEach { encFile ->
            val originalName = encFile.name.substringBeforeLast(".enc")
            // The decrypted file takes the name without the .enc suffix, e.g. fig.png.enc becomes
            // fig.png.
            val targetFile = File(examDir, originalName)
            if (!targetFile.exists()) {
                try {
                    val encryptedBytes = encFile.readBytes()
                    val decryptedBytes = com.draretec.colleges.utils.AESUtils.decryptCBC(encryptedBytes, kExamMaster)
                    if (decryptedBytes != null) {
                        targetFile.writeBytes(decryptedBytes)
                        encFile.delete() // Clean up the enc file once decrypted
                        Log.d(TAG, "Late decryption successful: $originalName")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Late decryption failed for ${encFile.name}: ${e.message}")
                }
            } else {
                // Whole file exists, but enc file still around? Clean it up
                encFile.delete()
            }
        }
    }

    /**
     * Returns a path only for a decrypted image; an image still held as .enc yields null, e.g.
     * fig.png.enc alone gives null for "…/fig.png".
     */
    fun getLocalImagePath(examId: String, mediaUrl: String): String? {
        val fileName = File(mediaUrl).name
        val localFile = File(context.filesDir, "exam_media/$examId/$fileName")
        return if (localFile.exists()) localFile.absolutePath else null
    }

    /**
     * A response without exam.id is dropped silently, so exam must be filled before saving; each
     * later save for the same id replaces the previous record.
     */
    fun saveExamLocally(response: ExamDownloadResponse) {
        val examId = response.exam?.id ?: return
        val json = gson.toJson(response)
        
        SecureStorageManager.saveEncryptedData(context, examId, json)
        // Also save kExamMaster as qr_ for quick QR access without full decrypt
        if (response.kExamMaster != null) {
            com.draretec.colleges.security.SecureStorageManager.saveEncryptedData(context, "qr_$examId", response.kExamMaster)
        }
        Log.d(TAG, "Exam $examId saved locally with obfuscation.")
    }

    /**
     * Returns null when nothing is stored; malformed JSON makes Gson throw, which the network
     * methods here catch in their own try blocks.
     */
    fun loadLocalExam(examId: String): ExamDownloadResponse? {
        val json = SecureStorageManager.loadDecryptedData(context, examId) ?: return null
        return gson.fromJson(json, ExamDownloadResponse::class.java)
    }

    /**
     * Removes only the stored exam and its metadata file; the "qr_" and "k_reveal_" entries, the
     * media folder, session state and any pending submission stay in place.
     */
    fun deleteLocalExam(examId: String) {
        com.draretec.colleges.security.SecureStorageManager.deleteData(context, examId)
        val cacheMetadataFile = File(context.filesDir, "exam_metadata_$examId.json")
        if (cacheMetadataFile.exists()) {
            cacheMetadataFile.delete()
        }
    }

    /**
     * True only when both the stored exam and its metadata file exist; every store path in this
     * repository calls saveExamLocally and saveCachedExamMetadata as a pair, which keeps both
     * present.
     */
    fun hasExamFile(examId: String): Boolean {
        val secureData = com.draretec.colleges.security.SecureStorageManager.getObfuscatedFile(context, examId)
        val metadataFile = File(context.filesDir, "exam_metadata_$examId.json")
        return secureData.exists() && metadataFile.exists()
    }

    /**
     * One file per exam id, so saving again for the same exam replaces the earlier pending
     * submission; if encrypt returns null nothing is written and no error is reported.
     */
    fun savePendingSubmission(payload: ExamSubmissionPayload) {
        val json = gson.toJson(payload)
        val encrypted = com.draretec.colleges.utils.EncryptionUtils.encrypt(context, json) ?: return
        val file = File(context.filesDir, "pending_submission_${payload.examId}.json")
        file.writeText(encrypted)
        Log.d(TAG, "Pending submission for ${payload.examId} saved locally.")
    }

    /**
     * Files that fail to read, decrypt or parse are skipped, so the list can be shorter than the
     * number of pending files.
     */
    fun getPendingSubmissions(): List<ExamSubmissionPayload> {
        val files = context.filesDir.listFiles { _, name -> 
            name.startsWith("pending_submission_") && name.endsWith(".json") 
        } ?: return emptyList()
        
        return files.mapNotNull { file ->
            try {
                val encrypted = file.readText()
                val json = com.draretec.colleges.utils.EncryptionUtils.decrypt(context, encrypted) ?: return@mapNotNull null
                gson.fromJson(json, ExamSubmissionPayload::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun deletePendingSubmission(examId: String) {
        val file = File(context.filesDir, "pending_submission_$examId.json")
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Re-sends a stored pending submission with a freshly computed signature. On server success it
     * deletes the local exam, the pending file and the metadata file; on any failure the pending
     * file stays for another attempt.
     */
    suspend fun submitPendingExam(examId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        val file = File(context.filesDir, "pending_submission_$examId.json")
        if (!file.exists()) return@withContext Result.failure(Exception("No pending submission found."))
        try {
            val encrypted = file.readText()
            val json = com.draretec.colleges.utils.EncryptionUtils.decrypt(context, encrypted) ?: return@withContext Result.failure(Exception("Decryption failed."))
            val payload = gson.fromJson(json, ExamSubmissionPayload::class.java)
            // Re-serialising the parsed payload signs the same Gson form that submitExam signs,
            // not the decrypted file text as stored.
            val reqJson = gson.toJson(payload)
            val secret = com.draretec.colleges.security.SecureApiRegistry.getSecret("API_SECRET")
            val expectedSignature = try {
                val mac = javax.crypto.Mac.getInstance("HmacSHA256")
                val secretKey = javax.crypto.spec.SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256")
                mac.init(secretKey)
                val hash = mac.doFinal(reqJson.toByteArray(Charsets.UTF_8))
                hash.joinToString("") { "%02x".format(it) }
            } catch (e: Exception) { "" }

            val response = apiService.submitExam(expectedSignature, payload)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    deleteLocalExam(examId)
                    deletePendingSubmission(examId)
                    deleteCachedExamMetadata(examId)
                    return@withContext Result.success(true)
                } else {
                    return@withContext Result.failure(Exception(body?.message ?: "Unknown server error"))
                }
            } else {
                return@withContext Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            return@withContext Result.failure(e)
        }
    }

    /**
     * Maps a pending file to "pending_violation" when its payload was forced and "pending_upload"
     * otherwise; unreadable or undecryptable files still count as "pending_upload", and a missing
     * file gives null.
     */
    fun getPendingSubmissionStatus(examId: String): String? {
        val file = File(context.filesDir, "pending_submission_$examId.json")
        if (!file.exists()) return null
        try {
            val encrypted = file.readText()
            val json = com.draretec.colleges.utils.EncryptionUtils.decrypt(context, encrypted) ?: return "pending_upload"
            val payload = gson.fromJson(json, ExamSubmissionPayload::class.java)
            
            return if (payload.isForced == true) {
                "pending_violation"
            } else {
                "pending_upload"
            }
        } catch (e: Exception) {
            return "pending_upload"
        }
    }

    /**
     * Kept under a separate backup_submission_ prefix, so getPendingSubmissions and
     * cleanupStaleExams never see these files; one copy per exam id.
     */
    fun saveBackupSubmission(payload: ExamSubmissionPayload) {
        val json = gson.toJson(payload)
        val encrypted = com.draretec.colleges.utils.EncryptionUtils.encrypt(context, json) ?: return
        val file = File(context.filesDir, "backup_submission_${payload.examId}.json")
        file.writeText(encrypted)
    }

    /**
     * Reads filesDir entries named .sys_cache_*.dat and decrypts them with EncryptionUtils;
     * entries that fail, or that parse without an exam, are skipped.
     */
    fun loadAllLocalExams(): List<ExamDownloadResponse> {
        val files = context.filesDir.listFiles { _, name -> 
            name.startsWith(".sys_cache_") && name.endsWith(".dat") 
        } ?: return emptyList()
        
        return files.mapNotNull { file ->
            try {
                val encrypted = file.readText()
                val json = com.draretec.colleges.utils.EncryptionUtils.decrypt(context, encrypted) ?: return@mapNotNull null
                val data = gson.fromJson(json, ExamDownloadResponse::class.java)
                if (data.exam != null) data else null
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Copies server-side exam settings onto each locally stored exam with the same id; server
     * exams with no local copy are ignored. courseName, unlockCode and attemptStatus keep the
     * local value when the server sends null, while every other listed field always takes the
     * server value.
     */
    fun syncDownloadedExamsMetadata(serverExams: List<com.draretec.colleges.data.models.Exam>) {
        serverExams.forEach { serverExam ->
            val localExamData = loadLocalExam(serverExam.id)
            val localExam = localExamData?.exam
            if (localExamData != null && localExam != null) {
                // If metadata differs, update the local cache
                val updatedExam = localExam.copy(
                    title = serverExam.title,
                    startAt = serverExam.startAt,
                    durationMinutes = serverExam.durationMinutes,
                    totalMarks = serverExam.totalMarks,
                    passMarks = serverExam.passMarks,
                    courseName = serverExam.courseName ?: localExam.courseName,
                    unlockCode = serverExam.unlockCode ?: localExam.unlockCode,
                    allowSingleDevice = serverExam.allowSingleDevice,
                    preventScreenshot = serverExam.preventScreenshot,
                    maxExitCount = serverExam.maxExitCount,
                    oneWayMode = serverExam.oneWayMode,
                    attemptStatus = serverExam.attemptStatus ?: localExam.attemptStatus
                )
                // The comparison relies on Exam's equality, so unchanged metadata causes no disk
                // writes and leaves the metadata file's modification time alone.
                if (updatedExam != localExam) {
                    val updatedLocalData = localExamData.copy(exam = updatedExam)
                    saveExamLocally(updatedLocalData)
                    saveCachedExamMetadata(updatedLocalData)
                    android.util.Log.d(TAG, "Synced metadata for downloaded exam: ${serverExam.id}")
                }
            }
        }
    }

    /**
     * Stores the full response, questions included, although loadAllCachedExamMetadata returns
     * only its exam part; a missing exam id or a null encryption result writes nothing.
     */
    fun saveCachedExamMetadata(response: ExamDownloadResponse) {
        val examId = response.exam?.id ?: return
        val json = gson.toJson(response)
        val encrypted = EncryptionUtils.encrypt(context, json) ?: return
        val file = File(context.filesDir, "exam_metadata_$examId.json")
        file.writeText(encrypted)
    }

    /**
     * Lets exam lists be built offline from metadata files alone; entries whose exam is null are
     * dropped by mapNotNull.
     */
    fun loadAllCachedExamMetadata(): List<com.draretec.colleges.data.models.Exam> {
        val files = context.filesDir.listFiles { _, name ->
            name.startsWith("exam_metadata_") && name.endsWith(".json")
        } ?: return emptyList()

        return files.mapNotNull { file ->
            try {
                val encrypted = file.readText()
                val json = EncryptionUtils.decrypt(context, encrypted) ?: return@mapNotNull null
                val cachedData = gson.fromJson(json, ExamDownloadResponse::class.java)
                cachedData.exam
            } catch (e: Exception) {
                null
            }
        }
    }

    fun deleteCachedExamMetadata(examId: String) {
        val file = File(context.filesDir, "exam_metadata_$examId.json")
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Encrypted per-exam copy of the last successful attendance list; if encryption returns null
     * the older cache stays.
     */
    private fun cacheExamAttendanceHistory(examId: String, records: List<ExamAttendanceRecord>) {
        val json = gson.toJson(records)
        val encrypted = EncryptionUtils.encrypt(context, json) ?: return
        val file = File(context.filesDir, "exam_attendance_history_$examId.json")
        file.writeText(encrypted)
    }

    private fun loadCachedExamAttendanceHistory(examId: String): List<ExamAttendanceRecord> {
        val file = File(context.filesDir, "exam_attendance_history_$examId.json")
        if (!file.exists()) return emptyList()
        return try {
            val encrypted = file.readText()
            val json = EncryptionUtils.decrypt(context, encrypted) ?: return emptyList()
            // The TypeToken keeps the element type for Gson, which erasure would otherwise lose,
            // leaving untyped maps in the list.
            val type = object : com.google.gson.reflect.TypeToken<List<ExamAttendanceRecord>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * One shared file holds all staff exams; each successful fetch replaces it whole.
     */
    private fun saveStaffExamsLocally(exams: List<Exam>) {
        val json = gson.toJson(exams)
        val encrypted = EncryptionUtils.encrypt(context, json) ?: return
        val file = File(context.filesDir, "staff_exams_cache.json")
        file.writeText(encrypted)
    }

    fun loadLocalStaffExams(): List<Exam> {
        val file = File(context.filesDir, "staff_exams_cache.json")
        if (!file.exists()) return emptyList()
        return try {
            val encrypted = file.readText()
            val json = EncryptionUtils.decrypt(context, encrypted) ?: return emptyList()
            val type = object : com.google.gson.reflect.TypeToken<List<Exam>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Queues one attendance scan in its own file named by a random UUID, so repeated scans of the
     * same student are kept separately; the millisecond timestamp orders them when read back.
     */
    fun saveOfflineExamAttendance(request: RecordExamAttendanceRequest, studentName: String) {
        val id = java.util.UUID.randomUUID().toString()
        val timestamp = System.currentTimeMillis()
        val record = com.draretec.colleges.data.models.OfflineExamAttendanceRecord(
            id = id,
            request = request,
            studentName = studentName,
            timestamp = timestamp
        )
        val json = gson.toJson(record)
        val encrypted = EncryptionUtils.encrypt(context, json) ?: return
        val file = File(context.filesDir, "offline_exam_attendance_${record.id}.json")
        file.writeText(encrypted)
    }

    /**
     * Returned oldest first by timestamp, so replaying the list in order submits scans in the
     * order they were taken.
     */
    fun getOfflineExamAttendances(): List<com.draretec.colleges.data.models.OfflineExamAttendanceRecord> {
        val files = context.filesDir.listFiles { _, name ->
            name.startsWith("offline_exam_attendance_") && name.endsWith(".json")
        } ?: return emptyList()

        return files.mapNotNull { file ->
            try {
                val encrypted = file.readText()
                val json = EncryptionUtils.decrypt(context, encrypted) ?: return@mapNotNull null
                gson.fromJson(json, com.draretec.colleges.data.models.OfflineExamAttendanceRecord::class.java)
            } catch (e: Exception) {
                null
            }
        }.sortedBy { it.timestamp }
    }

    /**
     * Takes the record's UUID, not the exam id.
     */
    fun removeOfflineExamAttendance(id: String) {
        val file = File(context.filesDir, "offline_exam_attendance_$id.json")
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Walks the metadata files, not the stored exams, and deletes exams that are completed and old
     * or that the server no longer lists while not active locally. Any exam with a pending
     * submission file is skipped.
     */
    fun cleanupStaleExams(serverExams: List<Exam>) {
        val serverExamIds = serverExams.map { it.id }.toSet()
        val filesDir = context.filesDir
        
        // Find all exam metadata files in filesDir
        val files = filesDir.listFiles()
        if (files != null) {
            val now = System.currentTimeMillis()
            // 24 × 60 × 60 × 1000 = 86,400,000 ms; the L suffix makes the last factor Long, so the
            // product is computed as Long.
            val ONE_DAY_MS = 24 * 60 * 60 * 1000L
            
            val metadataFiles = files.filter { it.name.startsWith("exam_metadata_") && it.name.endsWith(".json") }
            // The exam id comes from the file name, e.g. exam_metadata_42.json gives "42".
            metadataFiles.forEach { file ->
                val examId = file.name.removePrefix("exam_metadata_").removeSuffix(".json")
                
                // Skip files that have pending submissions
                if (getPendingSubmissionStatus(examId) != null) {
                    return@forEach
                }

                // Read metadata AND check age to decide if this file should be deleted
                var isLocalActive = false
                var shouldDeleteDueToAge = false
                try {
                    val encrypted = file.readText()
                    val json = EncryptionUtils.decrypt(context, encrypted)
                    if (json != null) {
                        val cachedData = gson.fromJson(json, ExamDownloadResponse::class.java)
                        val status = cachedData.exam?.attemptStatus
                        // Active means started, unlocked or downloaded; any other status,
                        // including null, leaves isLocalActive false.
                        val isActive = status == "started" || status == "unlocked" || status == "downloaded"
                        isLocalActive = isActive
                        
                        // Check if it's old enough to delete (24 hours)
                        val isOld = (now - file.lastModified()) > ONE_DAY_MS
                        // Exam is completed and is older than 24 hours
                        if ((status == "completed" || status == "completed_violation") && isOld) {
                            shouldDeleteDueToAge = true
                            android.util.Log.d(TAG, "Cleanup: Deleting $examId because it is completed and old.")
                        }
                    }
                } catch (e: Exception) { }

                // Delete if the server no longer has it and it is not active locally
                // (unreadable metadata counts as not active), or if it is completed and old.
                val isUnassigned = !serverExamIds.contains(examId)
                
                // Examples: completed, 30 hours old, still listed by the server → deleted by age;
                // status started, missing from the server → kept; completed, 2 hours old, missing
                // from the server → deleted as unassigned.
                if (shouldDeleteDueToAge || (isUnassigned && !isLocalActive)) {
                    if (isUnassigned && !isLocalActive) {
                        android.util.Log.d(TAG, "Cleanup: Deleting $examId because it is not in server list and not locally active.")
                    }
                    // Removes the stored exam, metadata and session state; media files and stored
                    // keys remain.
                    deleteLocalExam(examId)
                    deleteExamSessionState(examId)
                }
            }
        }
    }

    /**
     * Increments the cumulative unlock failure counter for the exam.
     */
    suspend fun registerFailedUnlockAttempt(examId: String): Unit {
        // A missing key reads as 0, so the first failure stores 1.
        val key = "unlock_failures_$examId"
        val current = preferencesManager.getInt(key, 0)
        preferencesManager.saveInt(key, current + 1)
    }

    suspend fun getUnlockFailures(examId: String): Int {
        return preferencesManager.getInt("unlock_failures_$examId", 0)
    }

    /**
     * Removing the key makes getUnlockFailures fall back to 0.
     */
    suspend fun resetUnlockFailures(examId: String): Unit {
        preferencesManager.removeKey("unlock_failures_$examId")
    }

    /**
     * Requests the exam's unlock QR payload from the server.
     */
    suspend fun getExamUnlockQr(examId: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getExamUnlockQr(examId)
            // A 2xx success response without kExamMaster yields success with an empty string
            // rather than failure, so callers must check for empty text.
            if (response.isSuccessful && response.body()?.success == true) {
                val kExamMaster = response.body()?.data?.kExamMaster ?: ""
                Result.success(kExamMaster)
            } else {
                Result.failure(Exception(response.body()?.message ?: "فشل جلب رمز فك القفل"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Looks in the dedicated "qr_" entry first, then in kExamMaster inside the full stored exam;
     * returns null when neither has it or reading throws.
     */
    suspend fun getLocalExamUnlockQr(examId: String): String? = withContext(Dispatchers.IO) {
        try {
            // 1. Try the stored QR payload
            val qrKey = "qr_$examId"
            val qrData = com.draretec.colleges.security.SecureStorageManager.loadDecryptedData(context, qrKey)
            if (!qrData.isNullOrEmpty()) return@withContext qrData

            // 2. Fallback to the full exam local file
            loadLocalExam(examId)?.kExamMaster
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Gson builds this object without calling the constructor, so the Kotlin default is not
     * applied on load; a stored JSON lacking currentQuestionIndex still reads as 0 because that is
     * an Int field's zero value.
     */
    data class SessionState(
        val exitCount: Int,
        val violations: List<Violation>,
        val currentQuestionIndex: Int = 0
    )

    /**
     * Overwrites exam_session_<examId>.json on each call; if encryption returns null the previous
     * state stays on disk.
     */
    fun saveExamSessionState(examId: String, exitCount: Int, violations: List<Violation>, currentQuestionIndex: Int) {
        val state = SessionState(exitCount, violations, currentQuestionIndex)
        val json = gson.toJson(state)
        val encrypted = EncryptionUtils.encrypt(context, json) ?: return
        val file = File(context.filesDir, "exam_session_$examId.json")
        file.writeText(encrypted)
    }

    /**
     * Null for no file, failed decryption or unparsable JSON alike, so callers cannot tell a fresh
     * exam from a corrupt state file.
     */
    fun loadExamSessionState(examId: String): SessionState? {
        val file = File(context.filesDir, "exam_session_$examId.json")
        if (!file.exists()) return null
        return try {
            val encrypted = file.readText()
            val json = EncryptionUtils.decrypt(context, encrypted) ?: return null
            gson.fromJson(json, SessionState::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun deleteExamSessionState(examId: String) {
        val file = File(context.filesDir, "exam_session_$examId.json")
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Resets the cumulative state of exits and violations back to 0 for this exam,
     * while retaining the user's current progress (question index).
     */
    fun resetExamSessionState(examId: String) {
        // Does nothing when no state is saved; e.g. (exitCount 3, 2 violations, index 7) becomes
        // (0, none, 7).
        val state = loadExamSessionState(examId) ?: return
        saveExamSessionState(
            examId = examId,
            exitCount = 0,
            violations = emptyList(),
            currentQuestionIndex = state.currentQuestionIndex
        )
    }

    /**
     * Reads Settings.Secure.ANDROID_ID and returns "UNKNOWN" when it is null.
     */
    fun getDeviceId(): String {
        return android.provider.Settings.Secure.getString(
            context.contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        ) ?: "UNKNOWN"
    }

    /**
     * Stored under the single key "active_exam_id", so at most one exam is active at a time.
     */
    suspend fun saveActiveExamId(examId: String) {
        preferencesManager.saveString("active_exam_id", examId)
    }

    suspend fun getActiveExamId(): String? {
        val id = preferencesManager.getString("active_exam_id")
        // An empty stored string is treated as no active exam.
        return if (id.isEmpty()) null else id
    }

    suspend fun clearActiveExamId() {
        // Removing the key makes getActiveExamId return null.
        preferencesManager.removeKey("active_exam_id")
    }
}
