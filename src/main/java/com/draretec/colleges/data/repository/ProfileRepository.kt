/*
 * Loads, caches and updates the signed-in user's profile and profile photo through ApiService,
 * with PreferencesManager as the local store for the profile, the user role and a Base64 copy of
 * the photo. The profile readers share one pattern: check connectivity, call a /me endpoint, map
 * the response into ProfileData, save it with the role, and otherwise fall back to the cached
 * profile or report failure. getBasicProfile and getOptionalProfileData split one fetch into a
 * light request and a full request. The write methods (password, photo, profile fields) call the
 * server first and then refresh or clear the cache.
 */
package com.draretec.colleges.data.repository

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.api.ChangePasswordRequest
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.models.UploadImageResponse
import com.draretec.colleges.data.api.UpdateProfileResponse
import com.draretec.colleges.ui.screens.profile.AttendancePayload
import com.draretec.colleges.data.models.LinkedStudentData
import com.draretec.colleges.data.models.ProfileData
import com.draretec.colleges.data.models.SimpleEntity
import com.draretec.colleges.data.models.StudentViolationData
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.util.Base64
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * One shared instance holds the API client, the preferences store and the application context. It
 * keeps no mutable state of its own, so everything that persists between calls lives in
 * PreferencesManager: the cached ProfileData, the saved role and the cached photo string.
 */
@Singleton
class ProfileRepository @Inject constructor(
    private val apiService: ApiService,
    private val preferencesManager: PreferencesManager,
    @ApplicationContext val context: Context
) {
    // Helper method to check network availability
    private fun isNetworkAvailable(): Boolean {
        // A null active network or null capabilities both give false. After that, only Wi-Fi,
        // cellular or Ethernet transport counts, so a network that reports none of these three is
        // treated as offline and callers go straight to the cache. This only reflects the device's
        // current network state, not whether the server can be reached.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }

    /**
     * Reads the stored profile directly, with no network check, and may return null when nothing
     * has been saved yet.
     */
    suspend fun getCachedProfileData(): ProfileData? {
        return preferencesManager.getCachedProfileData()
    }

    /**
     * Passes through the stored timestamp. This class never reads it, so judging whether the
     * cached profile is stale is left to callers.
     */
    suspend fun getProfileCacheTimestamp(): Long? {
        return preferencesManager.getProfileCacheTimestamp()
    }

    /**
     * Runs on Dispatchers.IO. The result is the freshly mapped basic profile when the basic
     * request succeeds, otherwise the cached profile; an exception is thrown only when neither is
     * available.
     */
    suspend fun getBasicProfile(): ProfileData = withContext(Dispatchers.IO) {
        // The cache is read before any network call, so the same snapshot serves both as the base
        // for the merge below and as the fallback value.
        val cachedData = preferencesManager.getCachedProfileData()

        // Try to fetch from network if available
        if (isNetworkAvailable()) {
            try {
                // The timestamps only feed the duration in the log line and do not affect the
                // result.
                val startTime = System.currentTimeMillis()
                println("📊 [PROFILE] بدء طلب الحقول الأساسية: v1.3.2/android_me_api.php?basic_only=1")
                // The argument 1 is the basic-only flag shown in the log line above, so the server
                // returns only the light fields.
                val response = apiService.getBasicMe(1)
                val endTime = System.currentTimeMillis()
                val duration = endTime - startTime

                // A non-2xx status or a body whose success is not true throws nothing. Control
                // simply falls through to the cache fallback below.
                if (response.isSuccessful) {
                    val meResponse = response.body()
                    if (meResponse?.success == true) {
                        val responseBody = response.raw().body
                        // contentLength() reports -1 when the length is unknown. The value is used
                        // only for logging.
                        val contentLength = responseBody?.contentLength() ?: 0
                        val contentLengthKB = contentLength / 1024.0
                        
                        println("✅ [PROFILE-BASIC] تم استلام البيانات: ${String.format("%.2f", contentLengthKB)} KB (${contentLength} bytes) في ${duration}ms")
                        
                        val u = meResponse.data
                        // A missing role becomes an empty string, and that empty string is also
                        // what saveUserRole stores. In the profile built next, every optional
                        // field is null or an empty list.
                        val role = u?.role ?: ""

                        // Map user data
                        val basicProfileData = ProfileData(
                            id = u?.id ?: "",
                            name = u?.name ?: "",
                            username = u?.username,
                            email = u?.email,
                            barcode = u?.barcode,
                            photo_url = null,
                            phone = null,
                            telegram = null,
                            gender = null,
                            bio = null,
                            is_class_representative = u?.isClassRepresentative,
                            is_general_student = u?.isGeneralStudent,
                            parent_name = null,
                            parent_relationship = null,
                            parent_phone = null,
                            role = role,
                            university = u?.university?.let { uni -> SimpleEntity(uni.id, uni.name) },
                            department = u?.department?.let { dep -> SimpleEntity(dep.id, dep.name) },
                            departments = u?.departments?.map { dep -> SimpleEntity(dep.id, dep.name) } ?: emptyList(),
                            sections = u?.sections ?: emptyList(),
                            attendance = null,
                            stage_name = u?.stageName,
                            section_shift = u?.sectionShift,
                            student_violations = emptyList(),
                            students = emptyList()
                        )

                        // Save to cache
                        preferencesManager.saveProfileData(
                            cachedData?.copy(
                                id = basicProfileData.id,
                                name = basicProfileData.name,
                                username = basicProfileData.username,
                                email = basicProfileData.email,
                                barcode = basicProfileData.barcode,
                                is_class_representative = basicProfileData.is_class_representative,
                                is_general_student = basicProfileData.is_general_student,
                                role = basicProfileData.role,
                                university = basicProfileData.university,
                                department = basicProfileData.department,
                                departments = basicProfileData.departments,
                                sections = basicProfileData.sections,
                                stage_name = basicProfileData.stage_name,
                                section_shift = basicProfileData.section_shift
                            ) ?: basicProfileData
                        )
                        // The profile saved just above takes only the basic fields from this
                        // response. photoUrl, phone, telegram, gender, bio, the parent fields,
                        // attendance, violations and linked students are kept from any cached
                        // profile, so a later offline getProfile still returns them.
                        preferencesManager.saveUserRole(role)
                        // The caller gets basicProfileData itself, not the merged object that was
                        // cached. Optional fields such as photo_url therefore come back null here
                        // even when the cache holds them, and callers are expected to use
                        // getOptionalProfileData for those.
                        return@withContext basicProfileData
                    }
                }
            } catch (e: Exception) {
                // Fallback to cache on network error
                println("ProfileRepository: Network error, using cached data: ${e.message}")
            }
        }

        // Return cached data if network failed or unavailable
        if (cachedData == null) {
            // Reached only when the network is unavailable, the request failed, the response was
            // unsuccessful, or any exception was caught above, and in addition no profile had been
            // cached before this call.
            throw Exception("لا يوجد اتصال بالإنترنت ولا توجد بيانات محفوظة")
        }
        println("ProfileRepository: Using cached profile data")
        // This may be an older profile, for example one saved before the latest server change.
        return@withContext cachedData
    }

    /**
     * جلب الحقول الاختيارية
     * يستخدم Result Wrapper بدل throw Exception
     */
    suspend fun getOptionalProfileData(): Result<ProfileData> = withContext(Dispatchers.IO) {
        // Unlike getBasicProfile, there is no cache fallback. Being offline yields a failure at
        // once, and the cache is left untouched.
        if (!isNetworkAvailable()) {
            return@withContext Result.failure(Exception("لا يوجد اتصال بالإنترنت"))
        }

        try {
            val startTime = System.currentTimeMillis()
            println("📊 [PROFILE] بدء طلب الحقول الاختيارية: v1.3.2/android_me_api.php")
            val response = apiService.getMe()
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime

            // Folding a non-2xx response into null lets the single check below handle both HTTP
            // failure and a success flag that is not true.
            val meResponse = if (response.isSuccessful) response.body() else null

            // This covers a null body, a null success flag and an explicit false alike. The same
            // generic failure is returned for each.
            if (meResponse?.success != true) {
                println("❌ [PROFILE-OPTIONAL] فشل في جلب البيانات بعد ${duration}ms")
                return@withContext Result.failure(Exception("فشل في جلب البيانات"))
            }

            val responseBody = response.raw().body
            val contentLength = responseBody?.contentLength() ?: 0
            val contentLengthKB = contentLength / 1024.0
            
            println("✅ [PROFILE-OPTIONAL] تم استلام البيانات: ${String.format("%.2f", contentLengthKB)} KB (${contentLength} bytes) في ${duration}ms")

            // Every field below is read through a safe call, so a missing data object still
            // produces a ProfileData with an empty id and name rather than an exception.
            val user = meResponse.data

            println("ProfileRepository: photoUrl = ${user?.photoUrl}")

            val role = user?.role ?: ""
            val university = user?.university
            val department = user?.department
            // The three log lines that follow are diagnostic only. A null attendance object skips
            // them.
            val att = user?.attendance

            if (att != null) {
                println("ProfileRepository: att.totalSessions = ${att.totalSessions}")
                println("ProfileRepository: att.totalCourses = ${att.totalCourses}")
                println("ProfileRepository: att.totalStudents = ${att.totalStudents}")
            }

            // Copies every counter one to one into AttendancePayload. When attendance is absent,
            // the profile's attendance stays null rather than holding zeros.
            val attendancePayload = att?.let { a ->
                AttendancePayload(
                    total_lectures = a.totalLectures,
                    attended = a.attended,
                    absent = a.absent,
                    late_slight = a.lateSlight,
                    late_heavy = a.lateHeavy,
                    late_extreme = a.lateExtreme,
                    other_section = a.otherSection,
                    overridden = a.overridden,
                    expulsions = a.expulsions,
                    violations = a.violations,
                    total_teachers = a.totalTeachers,
                    total_departments = a.totalDepartments,
                    total_universities = a.totalUniversities,
                    total_courses = a.totalCourses,
                    total_students = a.totalStudents,
                    total_sessions = a.totalSessions
                )
            }

            // The full profile is built from the response alone, with no merge. Any field the
            // server omits becomes null or an empty list, and it is cached that way.
            val profileData = ProfileData(
                id = user?.id ?: "",
                name = user?.name ?: "",
                username = user?.username,
                email = user?.email,
                barcode = user?.barcode,
                photo_url = user?.photoUrl,
                phone = user?.phone,
                telegram = user?.telegram,
                gender = user?.gender,
                bio = user?.bio,
                is_class_representative = user?.isClassRepresentative,
                is_general_student = user?.isGeneralStudent,
                parent_name = user?.parentName,
                parent_relationship = user?.parentRelationship,
                parent_phone = user?.parentPhone,
                role = role,
                university = university?.let { SimpleEntity(it.id, it.name) },
                department = department?.let { SimpleEntity(it.id, it.name) },
                departments = user?.departments?.map { SimpleEntity(it.id, it.name) } ?: emptyList(),
                sections = user?.sections ?: emptyList(),
                attendance = attendancePayload,
                stage_name = user?.stageName,
                section_shift = user?.sectionShift,
                student_violations = user?.studentViolations?.map { v ->
                    StudentViolationData(
                        id = v.id,
                        violation_type = v.violationType,
                        description = v.description,
                        violation_date = v.violationDate,
                        is_resolved = v.isResolved
                    )
                } ?: emptyList(),
                students = user?.students?.map { s ->
                    LinkedStudentData(
                        id = s.id,
                        name = s.name,
                        email = s.email,
                        barcode = s.barcode,
                        photo_url = s.photoUrl,
                        relationship = s.relationship,
                        is_primary = s.isPrimary,
                        university = s.university?.let { u -> SimpleEntity(u.id, u.name) },
                        department = s.department?.let { d -> SimpleEntity(d.id, d.name) }
                    )
                } ?: emptyList()
            )

            // Save to cache
            preferencesManager.saveProfileData(profileData)
            // The role is saved after the profile, and it is the same empty-string-defaulted value
            // placed in ProfileData.
            preferencesManager.saveUserRole(role)

            // The caller receives the exact object that was just cached.
            return@withContext Result.success(profileData)
        } catch (e: Exception) {
            println("❌ [PROFILE-OPTIONAL] خطأ في الحقول الاختيارية: ${e.message}")
            // Any exception, including parse or I/O errors thrown by apiService.getMe, comes back
            // as a failure instead of propagating.
            return@withContext Result.failure(e)
        }
    }

    /**
     * Does the same full mapping as getOptionalProfileData, but uses getBasicProfile's fallback
     * rules: on any failure it returns the cache snapshot taken first, and it throws only when
     * there is no cache.
     */
    suspend fun getProfile(): ProfileData = withContext(Dispatchers.IO) {
        val cachedData = preferencesManager.getCachedProfileData()

        // Try to fetch from network if available
        if (isNetworkAvailable()) {
            try {
                // This is the full request, without the basic-only flag, so the optional fields,
                // attendance, violations and linked students are all present.
                val response = apiService.getMe()

                if (response.isSuccessful) {
                    val meResponse = response.body()
                    if (meResponse?.success == true) {
                        val u = meResponse.data

                        println("ProfileRepository: photoUrl = ${u?.photoUrl}")

                        val role = u?.role ?: ""
                        val university = u?.university
                        val department = u?.department
                        val att = u?.attendance

                        if (att != null) {
                            println("ProfileRepository: att.totalSessions = ${att.totalSessions}")
                            println("ProfileRepository: att.totalCourses = ${att.totalCourses}")
                            println("ProfileRepository: att.totalStudents = ${att.totalStudents}")
                        }

                        // Null attendance stays null. Otherwise each counter is copied over
                        // unchanged.
                        val attendancePayload = att?.let { a ->
                            AttendancePayload(
                                total_lectures = a.totalLectures,
                                attended = a.attended,
                                absent = a.absent,
                                late_slight = a.lateSlight,
                                late_heavy = a.lateHeavy,
                                late_extreme = a.lateExtreme,
                                other_section = a.otherSection,
                                overridden = a.overridden,
                                expulsions = a.expulsions,
                                violations = a.violations,
                                total_teachers = a.totalTeachers,
                                total_departments = a.totalDepartments,
                                total_universities = a.totalUniversities,
                                total_courses = a.totalCourses,
                                total_students = a.totalStudents,
                                total_sessions = a.totalSessions
                            )
                        }

                        // Each violation and linked student is mapped one element at a time. A
                        // missing list becomes emptyList(), so consumers never see a null list.
                        val profileData = ProfileData(
                            id = u?.id ?: "",
                            name = u?.name ?: "",
                            username = u?.username,
                            email = u?.email,
                            barcode = u?.barcode,
                            photo_url = u?.photoUrl,
                            phone = u?.phone,
                            telegram = u?.telegram,
                            gender = u?.gender,
                            bio = u?.bio,
                            is_class_representative = u?.isClassRepresentative,
                            is_general_student = u?.isGeneralStudent,
                            parent_name = u?.parentName,
                            parent_relationship = u?.parentRelationship,
                            parent_phone = u?.parentPhone,
                            role = role,
                            university = university?.let { uni -> SimpleEntity(uni.id, uni.name) },
                            department = department?.let { dep -> SimpleEntity(dep.id, dep.name) },
                            departments = u?.departments?.map { dep -> SimpleEntity(dep.id, dep.name) } ?: emptyList(),
                            sections = u?.sections ?: emptyList(),
                            attendance = attendancePayload,
                            stage_name = u?.stageName,
                            section_shift = u?.sectionShift,
                            student_violations = u?.studentViolations?.map { v ->
                                StudentViolationData(
                                    id = v.id,
                                    violation_type = v.violationType,
                                    description = v.description,
                                    violation_date = v.violationDate,
                                    is_resolved = v.isResolved
                                )
                            } ?: emptyList(),
                            students = u?.students?.map { s ->
                                LinkedStudentData(
                                    id = s.id,
                                    name = s.name,
                                    email = s.email,
                                    barcode = s.barcode,
                                    photo_url = s.photoUrl,
                                    relationship = s.relationship,
                                    is_primary = s.isPrimary,
                                    university = s.university?.let { uni -> SimpleEntity(uni.id, uni.name) },
                                    department = s.department?.let { d -> SimpleEntity(d.id, d.name) }
                                )
                            } ?: emptyList()
                        )

                        // Save to cache
                        preferencesManager.saveProfileData(profileData)
                        // The whole cached profile is overwritten, so fields absent from this
                        // response are lost from the cache too.
                        preferencesManager.saveUserRole(role)

                        // Returns the new profile without reading the cache again.
                        return@withContext profileData
                    }
                }
            } catch (e: Exception) {
                // Fallback to cache on network error
                println("ProfileRepository: Network error, using cached data: ${e.message}")
            }
        }

        // Return cached data if network failed or unavailable
        if (cachedData == null) {
            // Thrown only when the network path produced nothing and no profile was ever cached.
            // updateProfileImage and updateProfile rely on this call and inherit the exception.
            throw Exception("لا يوجد اتصال بالإنترنت ولا توجد بيانات محفوظة")
        }
        println("ProfileRepository: Using cached profile data")
        // The snapshot here was read at the start of the call, before any network attempt.
        return@withContext cachedData
    }

    /**
     * confirm_password is filled from newPassword, so the confirmation the server receives always
     * matches. There is no connectivity check and no withContext here, and exceptions from
     * apiService.changePassword propagate to the caller.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String) {
        val req = ChangePasswordRequest(
            current_password = currentPassword,
            new_password = newPassword,
            confirm_password = newPassword
        )
        val resp = apiService.changePassword(req)
        // Retrofit leaves body() null on a non-2xx response, so HTTP errors fall back to the
        // default message. A 2xx response with success not true uses the server's message when one
        // is present.
        if (!resp.isSuccessful || resp.body()?.success != true) {
            throw Exception(resp.body()?.message ?: "فشل في تغيير كلمة المرور")
        }
    }

    suspend fun updateProfileImage(imageData: ByteArray): ProfileData {
        val requestBody = imageData.toRequestBody("image/*".toMediaTypeOrNull())
        val multipartBody = MultipartBody.Part.createFormData("image", "profile.jpg", requestBody)
        val resp: Response<UploadImageResponse> = apiService.uploadProfileImage(multipartBody)
        if (!resp.isSuccessful || resp.body()?.success != true) {
            throw Exception(resp.body()?.message ?: "فشل في تحديث صورة الملف الشخصي")
        }
        // Refetching through getProfile stores the new profile, including photo_url, in the cache.
        // If that fetch fails it returns the older cached profile, or throws when there is none.
        return getProfile()
    }

    /**
     * رفع صورة الملف الشخصي وحذف الكاش المحلي
     */
    suspend fun uploadProfileImage(uri: Uri): Result<Unit> = withContext(Dispatchers.IO) {
        // Declared outside try so that finally can delete the file even when the upload or a later
        // step throws.
        var tempFile: File? = null
        try {
            // Create a temp file from the URI
            val file = createTempFile(context, uri).also { tempFile = it }
            val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
            val multipartBody = MultipartBody.Part.createFormData("image", file.name, requestBody)

            val resp: Response<UploadImageResponse> = apiService.uploadProfileImage(multipartBody)
            // HTTP failure and application failure produce different messages. This one carries
            // the status code, for example 413, while the next one carries the server's own
            // message.
            if (!resp.isSuccessful) {
                return@withContext Result.failure(
                    Exception("فشل في رفع الصورة: ${resp.code()}")
                )
            }
            if (resp.body()?.success != true) {
                return@withContext Result.failure(
                    Exception(resp.body()?.message ?: "فشل في رفع الصورة")
                )
            }

            // حذف بيانات البروفايل المؤقتة والصورة المحفوظة
            preferencesManager.clearProfileData()
            preferencesManager.clearProfileImageCache()

            return@withContext Result.success(Unit)
        } catch (e: Exception) {
            return@withContext Result.failure(e)
        } finally {
            // The return value of delete() is ignored, so a file that cannot be deleted stays in
            // cacheDir.
            tempFile?.delete()
        }
    }

    /**
     * إنشاء ملف مؤقت من URI
     */
    private fun createTempFile(context: Context, uri: Uri): File {
        // A null stream from the content resolver becomes an exception, which uploadProfileImage
        // turns into a failure Result.
        val contentResolver = context.contentResolver
        val inputStream = contentResolver.openInputStream(uri)
            ?: throw Exception("فشل في قراءة الملف")

        // File.createTempFile adds a unique random part between the prefix and the .jpg suffix,
        // and the file lives in the app cache directory. The caller must delete it.
        val tempFile = File.createTempFile("profile_image_", ".jpg", context.cacheDir)
        val outputStream = FileOutputStream(tempFile)
        // Both streams are closed by use, the output first and then the input, even if copyTo
        // throws partway through.
        inputStream.use { input ->
            outputStream.use { output ->
                input.copyTo(output)
            }
        }
        return tempFile
    }

    /**
     * تحميل الصورة وحفظها محلياً
     * @param imageUrl رابط الصورة
     * @return Result مع Base64 string للصورة
     */
    suspend fun loadAndCacheProfileImage(imageUrl: String): Result<String> = withContext(Dispatchers.IO) {
        // The cache is not keyed by imageUrl, so any cached photo that passes
        // isProfileImageCacheValid(24) is returned whatever URL is passed. uploadProfileImage
        // clears it after a new upload so that the next call downloads again.
        try {
            // التحقق من وجود صورة محفوظة وصالحة
            val cachedImage = preferencesManager.getProfileImageCache()
            val isValid = preferencesManager.isProfileImageCacheValid(24)

            if (cachedImage != null && isValid) {
                println("ProfileRepository: استخدام الصورة المحفوظة محلياً")
                return@withContext Result.success(cachedImage)
            }

            // تحميل الصورة من الإنترنت
            println("ProfileRepository: تحميل الصورة من الإنترنت: $imageUrl")
            // The download goes through the same ApiService, with the full URL passed in as given.
            val response = apiService.downloadImage(imageUrl)

            if (!response.isSuccessful) {
                return@withContext Result.failure(
                    Exception("فشل في تحميل الصورة: ${response.code()}")
                )
            }

            // bytes() reads the whole body into memory. A null body becomes a failure rather than
            // an empty image.
            val imageBytes = response.body()?.bytes()
                ?: return@withContext Result.failure(
                    Exception("فشل في تحميل الصورة")
                )

            // تحويل الصورة إلى Base64
            val base64Image = Base64.getEncoder().encodeToString(imageBytes)

            // حفظ الصورة محلياً
            preferencesManager.saveProfileImageCache(base64Image)

            println("ProfileRepository: تم حفظ الصورة محلياً")
            return@withContext Result.success(base64Image)
        } catch (e: Exception) {
            println("ProfileRepository: خطأ في تحميل الصورة: ${e.message}")
            return@withContext Result.failure(e)
        }
    }

    /**
     * جلب الصورة المحفوظة محلياً
     * @return Base64 string أو null
     */
    suspend fun getCachedProfileImage(): String? {
        // Uses the same validity rule as loadAndCacheProfileImage but never downloads. A null
        // result therefore means missing, expired or unreadable, because any exception is
        // swallowed into null.
        return try {
            val cachedImage = preferencesManager.getProfileImageCache()
            val isValid = preferencesManager.isProfileImageCacheValid(24)
            if (cachedImage != null && isValid) cachedImage else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * حذف الصورة المحفوظة محلياً
     */
    suspend fun clearProfileImageCache() {
        // Clears only the photo string. The cached profile and the role are kept.
        preferencesManager.clearProfileImageCache()
    }

    // updateProfile - فقط للحقول المرسلة
    suspend fun updateProfile(
        username: String? = null,
        phone: String? = null,
        telegram: String? = null,
        gender: String? = null,
        bio: String? = null,
        parentName: String? = null,
        parentRelationship: String? = null,
        parentPhone: String? = null
    ): Result<ProfileData> = withContext(Dispatchers.IO) {
        // Each argument is passed unchanged to apiService.updateProfile, and this method does no
        // filtering of its own.
        try {
            val resp: Response<UpdateProfileResponse> = apiService.updateProfile(
                username = username,
                phone = phone,
                telegram = telegram,
                gender = gender,
                bio = bio,
                parentName = parentName,
                parentRelationship = parentRelationship,
                parentPhone = parentPhone
            )

            // The same success rule applies as elsewhere: a 2xx status and success == true are
            // both required.
            if (!resp.isSuccessful || resp.body()?.success != true) {
                return@withContext Result.failure(
                    Exception(resp.body()?.message ?: "فشل في تحديث الملف الشخصي")
                )
            }

            // جلب الملف الشخصي المحدث
            val profile = getProfile()
            // getProfile can fall back to the cache when the refetch fails. A success here may
            // then carry profile data from before this update, and when there is no cache the
            // exception thrown by getProfile becomes a failure below.
            return@withContext Result.success(profile)
        } catch (e: Exception) {
            // Network and parsing exceptions from updateProfile or getProfile all come back as a
            // failure.
            return@withContext Result.failure(e)
        }
    }
}
