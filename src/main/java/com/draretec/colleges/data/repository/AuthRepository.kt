package com.draretec.colleges.data.repository

import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.api.ChangePasswordRequest
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.local.database.CollegesDatabase
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.models.ChangePasswordResponse
import com.draretec.colleges.data.models.LoginResponse
import com.draretec.colleges.data.models.MeApiResponse
import com.draretec.colleges.data.models.UploadImageResponse
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Repository making authentication-related requests.
 * 
 * When a user logs in successfully:
 * 1. The server returns a PHP session ID (PHPSESSID)
 * 2. This session ID is saved to local storage
 * 
 * Logging out clears the local preferences and the cached local data.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val apiService: ApiService,
    private val preferencesManager: PreferencesManager,
    private val database: CollegesDatabase,
    private val dataLoadStatusManager: DataLoadStatusManager
) {
    
    /**
     * Logs in with email and password.
     * 
     * This connects to the server and if login is successful:
     * - Saves the PHP session ID, dashboard URL and user's role when present
     * - Saves the email, the password and the login time
     * 
     * @param email The user's email
     * @param password The user's password
     * @return Success with login response or failure with error message
     */
    suspend fun login(email: String, password: String): Result<LoginResponse> {
        return try {
            val startTime = System.currentTimeMillis()
            println("🔐 [LOGIN] بدء طلب تسجيل الدخول: v1.3.2/android_login_api.php")
            
            val response = apiService.login(email, password)
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            
            if (response.isSuccessful) {
                val body = response.body()
                
                // قياس حجم البيانات المستلمة من Content-Length أو من raw response
                val contentLength = response.raw().body?.contentLength() ?: 0L
                val sizeInKB = contentLength / 1024.0
                println("✅ [LOGIN] تم استلام البيانات: %.2f KB (%d bytes) في %dms".format(sizeInKB, contentLength, duration))
                
                if (body?.success == true) {
                    // Save the phpsessid returned by the server
                    body.phpsessid?.let { 
                        preferencesManager.saveSessionId(it)
                    }
                    body.dashboard_url?.let { preferencesManager.saveDashboardUrl(it) }
                    body.role?.let { preferencesManager.saveUserRole(it) }
                    preferencesManager.saveUsername(email)
                    preferencesManager.savePassword(password)
                    
                    // Save the time of this new session
                    preferencesManager.saveLong("last_login_time", System.currentTimeMillis())
                    
                    Result.success(body)
                } else {
                    println("❌ [LOGIN] فشل تسجيل الدخول بعد ${duration}ms: ${body?.message}")
                    Result.failure(Exception(body?.message ?: "فشل تسجيل الدخول"))
                }
            } else {
                println("❌ [LOGIN] خطأ HTTP ${response.code()} بعد ${duration}ms")
                Result.failure(Exception("قم بتشغيل VPN واعد المحاولة"))
            }
        } catch (e: Exception) {
            println("❌ [LOGIN] خطأ: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * Logs in with a Google account email.
     */
    suspend fun googleLogin(email: String): Result<LoginResponse> {
        return try {
            val startTime = System.currentTimeMillis()
            println("🔐 [GOOGLE-LOGIN] بدء طلب تسجيل الدخول بـ Google: v1.3.2/google_login_api.php")
            
            val response = apiService.googleLogin(email)
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            
            if (response.isSuccessful) {
                val body = response.body()
                val contentLength = response.raw().body?.contentLength() ?: 0L
                val sizeInKB = contentLength / 1024.0
                println("✅ [GOOGLE-LOGIN] تم استلام البيانات: %.2f KB (%d bytes) في %dms".format(sizeInKB, contentLength, duration))
                
                if (body?.success == true) {
                    body.phpsessid?.let { preferencesManager.saveSessionId(it) }
                    body.dashboard_url?.let { preferencesManager.saveDashboardUrl(it) }
                    body.role?.let { preferencesManager.saveUserRole(it) }
                    preferencesManager.saveUsername(email)
                    preferencesManager.saveLong("last_login_time", System.currentTimeMillis())
                    Result.success(body)
                } else {
                    Result.failure(Exception(body?.message ?: "فشل تسجيل الدخول عبر Google"))
                }
            } else {
                Result.failure(Exception("خطأ في الاتصال"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Fetches the current user's information.
     */
    suspend fun getMe(): Result<MeApiResponse> {
        return try {
            val response = apiService.getMe()
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    Result.success(body)
                } else {
                    Result.failure(Exception(body?.message ?: "فشل في جلب البيانات"))
                }
            } else {
                Result.failure(Exception("خطأ في الاتصال"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Changes the user's password.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String): Result<ChangePasswordResponse> {
        return try {
            val response = apiService.changePassword(ChangePasswordRequest(currentPassword, newPassword, confirmPassword))
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    Result.success(body)
                } else {
                    Result.failure(Exception(body?.message ?: "فشل في تغيير كلمة المرور"))
                }
            } else {
                Result.failure(Exception("خطأ في الاتصال"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uploads a new profile image.
     */
    suspend fun uploadProfileImage(imageFile: File): Result<UploadImageResponse> {
        return try {
            val requestFile = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
            val body = MultipartBody.Part.createFormData("image", imageFile.name, requestFile)
            val response = apiService.uploadProfileImage(body)
            if (response.isSuccessful) {
                val bodyResponse = response.body()
                if (bodyResponse?.success == true) {
                    Result.success(bodyResponse)
                } else {
                    Result.failure(Exception(bodyResponse?.message ?: "فشل في رفع الصورة"))
                }
            } else {
                Result.failure(Exception("خطأ في الاتصال"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Logs out the current user.
     * 
     * When a user logs out:
     * - All saved preferences are cleared
     * - Cached attendance, lecture, building and room data is deleted
     * - Data load statuses are reset
     * 
     * If anything fails, the preferences are still cleared.
     */
    suspend fun logout() {
        try {
            preferencesManager.clearAll()
            database.attendanceDao().deleteAllSessions()
            database.attendanceDao().deleteAllStudents()
            database.localLectureDao().deleteAllLectures()
            database.localBuildingDao().deleteAllBuildings()
            database.localRoomDao().deleteAllRooms()
            dataLoadStatusManager.resetAllStatuses()
            println("✅ تم تسجيل الخروج بنجاح - تم حذف جميع البيانات")
        } catch (e: Exception) {
            println("⚠️ خطأ أثناء تسجيل الخروج: ${e.message}")
            preferencesManager.clearAll()
        }
    }
    
    /**
     * Returns false when no session is saved, or when the server reports the
     * account as inactive (the saved data is then cleared). Network errors and
     * other responses keep the user logged in.
     */
    suspend fun isLoggedIn(): Boolean {
        preferencesManager.getSessionId() ?: return false
        return try {
            val response = apiService.getMe()
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    true
                } else {
                    val msg = body?.message ?: ""
                    if (msg.contains("غير مفعّل", ignoreCase = true) || msg.contains("معطل", ignoreCase = true)) {
                        preferencesManager.clearAll()
                        false
                    } else {
                        true
                    }
                }
            } else {
                true
            }
        } catch (e: Exception) {
            true
        }
    }
    
    suspend fun getSessionId(): String? = preferencesManager.getSessionId()
    
    suspend fun getUserRole(): String? = preferencesManager.getUserRole()
    
    suspend fun saveUserRole(role: String) = preferencesManager.saveUserRole(role)
    
    suspend fun getDashboardUrl(): String? = preferencesManager.getDashboardUrl()
    
    /**
     * Gets the saved username.
     */
    suspend fun getUsername(): String? = preferencesManager.getUsername()
    
    /**
     * Gets the saved password.
     */
    suspend fun getPassword(): String? = preferencesManager.getPassword()

    /**
     * Saves the password locally.
     */
    suspend fun savePassword(password: String) {
        preferencesManager.savePassword(password)
    }
    
    /**
     * Saves the current time as the last session check time.
     */
    suspend fun updateLastCheckTime() {
        preferencesManager.saveLong("last_session_check", System.currentTimeMillis())
    }
    
    /**
     * Checks whether the server reports the user's account as inactive.
     */
    /**
     * ApiService has no route for push-notification tokens or delivery receipts, so these two
     * report failure; the messaging service logs it and the token stays saved on the device.
     */
    suspend fun updateFcmToken(token: String): Result<Unit> =
        Result.failure(UnsupportedOperationException("لا يوجد مسار في الخادم لحفظ رمز الإشعارات"))

    suspend fun updateNotificationStatus(notificationId: String, status: String, fcmToken: String): Result<Unit> =
        Result.failure(UnsupportedOperationException("لا يوجد مسار في الخادم لحالة الإشعار $notificationId"))

    suspend fun isSessionExpired(): Boolean {
        try {
            val response = apiService.getMe()
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == false) {
                    val msg = body.message ?: ""
                    if (msg.contains("غير مفعّل", ignoreCase = true) || msg.contains("معطل", ignoreCase = true)) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            // Network error - can't tell so assume session is fine
            return false
        }
        return false
    }
}
