/*
 * Holds the profile screen's state and a teacher's student list, publishing everything through one
 * ProfileState flow that repository calls feed. On creation it starts collecting the student
 * repository's list to keep a count in state, then fills state from cached profile and student
 * data. loadProfile shows cached data at once when present, or else fetches a basic profile from
 * the network, and in both cases refreshes optional fields and the photo in background coroutines.
 * Password change, profile edits and image uploads set loading or message fields and report
 * through the state or a callback. Every write copies the current state, so fields not named in a
 * write keep their values.
 */
package com.draretec.colleges.ui.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.repository.ProfileRepository
import com.draretec.colleges.data.repository.StudentRepository
import com.draretec.colleges.utils.NetworkUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel الملف الشخصي - يستخدم Hilt لحقن التبعيات
 *
 * يستخدم StateFlow لإدارة الحالة ويعرض رسائل خطأ واضحة للمستخدم
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val repository: ProfileRepository,
    private val studentRepository: StudentRepository,
    private val preferencesManager: PreferencesManager,
    private val networkUtils: NetworkUtils
) : ViewModel() {

    /**
     * The single mutable source for the screen; writers copy the current value and change only
     * their own fields, so a loadedStudentsCount set by the collector survives a later write that
     * sets profileData.
     */
    private val _profileState = MutableStateFlow(ProfileState())
    val profileState: StateFlow<ProfileState> = _profileState.asStateFlow()
    // --- حالات إدارة الطلاب ---
    val students: StateFlow<List<Student>> = studentRepository.students
    /**
     * Forwarded straight from the repository rather than copied into ProfileState, so the student
     * list's loading and error are observed separately from the profile's isLoading and
     * errorMessage.
     */
    val studentsLoading: StateFlow<Boolean> = studentRepository.isLoading
    val studentsError: StateFlow<String?> = studentRepository.errorMessage
    // ------------------------------------

    init {
        // مراقبة قائمة الطلاب وتحديث عددهم في الحالة

        viewModelScope.launch {
            // Collecting a StateFlow never returns, so this runs until viewModelScope is
            // cancelled; it sits in its own launch so that loadCachedDataImmediately below is
            // still reached.
            students.collect { studentsList ->
                println("ProfileViewModel: تم تحديث عدد الطلاب إلى ${studentsList.size}")
                // update is used because this collector can run alongside the background jobs that
                // also write loadedStudentsCount.
                _profileState.update { it.copy(
                    loadedStudentsCount = studentsList.size
                ) }
            }
        }

        // Runs after the collector has been launched, so student counts produced by the cached
        // load also reach state through the collector.
        loadCachedDataImmediately()
    }

    /**
     * Reads only cached data, with no network request. With no cached profile, only the student
     * count changes. Any exception is logged and stops the remaining steps, so a profile already
     * written stays even if the student step fails.
     */
    private fun loadCachedDataImmediately() {
        viewModelScope.launch {
            try {
                println("ProfileViewModel: تحميل البيانات المحلية فوراً عند بدء التطبيق...")

                // تحميل البيانات الشخصية من الكاش
                val data = repository.getCachedProfileData()
                // A missing timestamp is stored as 0L below.
                val timestamp = repository.getProfileCacheTimestamp()

                if (data != null) {
                    println("ProfileViewModel: تم تحميل البيانات المحلية فوراً")
                    // Cached data clears isLoading, errorMessage and isOffline, so the screen
                    // shows content rather than a loader.
                    _profileState.value = _profileState.value.copy(
                        profileData = data,
                        basicDataLoaded = true,
                        lastUpdateTime = timestamp ?: 0L,
                        isLoading = false,
                        errorMessage = null,
                        isOffline = false
                    )
                } else {
                    println("ProfileViewModel: لا توجد بيانات محلية للعرض الفوري")
                }

                // تحميل الطلاب من الكاش أيضاً
                studentRepository.loadCachedAllStudents()
                // The count is read right after the cached load, so it reflects whatever that call
                // put into the repository.
                val loadedCount = studentRepository.getLoadedStudentsCount()
                println("ProfileViewModel: تم تحميل $loadedCount طالب من الكاش")

                _profileState.value = _profileState.value.copy(
                    loadedStudentsCount = loadedCount
                )

            } catch (e: Exception) {
                println("ProfileViewModel: فشل في تحميل البيانات المحلية: ${e.message}")
            }
        }
    }

    /**
     * Takes one of two paths. With cached data, state is filled at once and optional fields
     * refresh in the background. Without it, isLoading is set and a basic profile is awaited from
     * the network, and only on success are optional fields requested. Student loading runs in the
     * background on both paths when none are loaded yet.
     */
    fun loadProfile() {
        viewModelScope.launch {
            val startTime = System.currentTimeMillis()
            println("📱 [PROFILE-PAGE] بدء تحميل صفحة 'حسابي'")
            // عرض سريع: البيانات من الكاش أولاً ثم من الخادم
            println("ProfileViewModel: بدء تحميل الملف الشخصي...")

            // A failing cache read is treated like an empty cache, so the network path below is
            // taken.
            val cached = try {
                repository.getCachedProfileData()
            } catch (e: Exception) {
                println("ProfileViewModel: لا توجد بيانات محفوظة محلياً")
                null
            }
            // عرض البيانات المحفوظة محلياً أولاً إن وُجدت
            if (cached != null) {
                // Measures only the cache read, for the log line below.
                val loadTime = System.currentTimeMillis() - startTime
                val timestamp = repository.getProfileCacheTimestamp()
                println("✅ [PROFILE-PAGE] تم تحميل البيانات المحفوظة في ${loadTime}ms - skeleton loading سيختفي الآن")
                println("ProfileViewModel: عرض البيانات المحفوظة محلياً فوراً - skeleton loading سيختفي الآن")
                _profileState.value = _profileState.value.copy(
                    profileData = cached,
                    isLoading = false,
                    errorMessage = null,
                    isOffline = false,
                    basicDataLoaded = true,
                    lastUpdateTime = timestamp ?: 0L
                )
                // تحميل الطلاب إذا لم يتم تحميلهم بعد
                if (studentRepository.getLoadedStudentsCount() == 0) {
                    // تحميل الطلاب في الخلفية بدون انتظار
                    viewModelScope.launch(Dispatchers.IO) {
                        // Launched on Dispatchers.IO in a separate coroutine so the outer
                        // coroutine moves on to the optional fields without waiting; a count of
                        // zero is taken to mean the students have not been loaded yet.
                        try {
                            studentRepository.loadAllStudentsForTeacher()
                            val loadedCount = studentRepository.getLoadedStudentsCount()
                            _profileState.update { it.copy(
                                loadedStudentsCount = loadedCount
                            ) }
                        } catch (e: Exception) {
                            println("ProfileViewModel: فشل في تحميل الطلاب: ${e.message}")
                        }
                    }
                } else {
                    // تحديث عدد الطلاب المحملين
                    _profileState.value = _profileState.value.copy(
                        loadedStudentsCount = studentRepository.getLoadedStudentsCount()
                    )
                }
                // تحميل الحقول الاختيارية في الخلفية بشكل غير متزامن
                println("ProfileViewModel: بدء تحميل الحقول الاختيارية في الخلفية...")
                // The optional refresh replaces profileData with the object it returns instead of
                // merging it into the cached one, and sets lastUpdateTime from the cache timestamp
                // read after success.
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        // Failures returned inside the Result go to onFailure; the outer catch
                        // covers exceptions thrown by the call itself.
                        repository.getOptionalProfileData().onSuccess { optional ->
                            try {
                                // Get the updated cache timestamp
                                val updatedTimestamp = repository.getProfileCacheTimestamp()
                                println("ProfileViewModel: تم تحديث الحقول الاختيارية بنجاح في الخلفية")
                                _profileState.update { it.copy(
                                    profileData = optional,
                                    lastUpdateTime = updatedTimestamp ?: 0L
                                ) }
                                val imgUrl = optional.photo_url
                                // The photo is fetched only when photo_url is non-null; an image
                                // failure is only logged and leaves the profileData already
                                // written.
                                if (imgUrl != null) {
                                    try {
                                        repository.loadAndCacheProfileImage(imgUrl)
                                        println("ProfileViewModel: تم تحميل الصورة في الخلفية")
                                    } catch (e: Exception) {
                                        println("ProfileViewModel: فشل في تحميل الصورة في الخلفية: ${e.message}")
                                    }
                                }
                            } catch (e: Exception) {
                                println("ProfileViewModel: فشل في تحميل الحقول الاختيارية: ${e.message}")
                            }
                        }.onFailure { e ->
                            println("ProfileViewModel: فشل في تحميل الحقول الاختيارية: ${e.message}")
                        }
                    } catch (e: Exception) {
                        println("ProfileViewModel: فشل في تحميل الحقول الاختيارية: ${e.message}")
                    }
                }
            } else {
                // No cached data: a loader is shown until the basic profile arrives or fails.
                println("ProfileViewModel: لا توجد بيانات محفوظة، عرض مؤشر التحميل")
                // أظهر واجهة تحميل أولية حتى نجلب basic profile
                _profileState.value = _profileState.value.copy(isLoading = true, errorMessage = null)
                // Same student check as the cached path, so students load in the background even
                // while the profile is still loading.
                if (studentRepository.getLoadedStudentsCount() == 0) {
                    // تحميل الطلاب في الخلفية بدون انتظار
                    viewModelScope.launch(Dispatchers.IO) {
                        try {
                            studentRepository.loadAllStudentsForTeacher()
                            val loadedCount = studentRepository.getLoadedStudentsCount()
                            _profileState.update { it.copy(
                                loadedStudentsCount = loadedCount
                            ) }
                        } catch (e: Exception) {
                            println("ProfileViewModel: فشل في تحميل الطلاب: ${e.message}")
                        }
                    }
                } else {
                    _profileState.value = _profileState.value.copy(
                        loadedStudentsCount = studentRepository.getLoadedStudentsCount()
                    )
                }

                // جلب basic profile من الإنترنت للحصول على الاسم والرقم
                try {
                    // Suspends the outer coroutine; if it throws, the optional refresh below is
                    // never launched and the catch at the end sets the error or offline state.
                    val basic = repository.getBasicProfile()
                    val loadTime = System.currentTimeMillis() - startTime
                    val timestamp = repository.getProfileCacheTimestamp()
                    println("✅ [PROFILE-PAGE] تم تحميل البيانات الأساسية من الإنترنت في ${loadTime}ms - skeleton loading سيختفي الآن")
                    println("ProfileViewModel: تم تحميل البيانات الأساسية بنجاح من الإنترنت - skeleton loading سيختفي الآن")

                    // نعرض فقط basic field في الواجهة مؤقتاً
                    _profileState.update { it.copy(
                        profileData = basic,
                        isLoading = false,
                        errorMessage = null,
                        isOffline = false,
                        basicDataLoaded = true,
                        lastUpdateTime = timestamp ?: 0L
                    ) }

                    // تحميل الحقول الاختيارية في الخلفية بشكل غير متزامن
                    viewModelScope.launch(Dispatchers.IO) {
                        try {
                            repository.getOptionalProfileData().onSuccess { optional ->
                                try {
                                    // Get the updated cache timestamp
                                    val updatedTimestamp = repository.getProfileCacheTimestamp()
                                    println("ProfileViewModel: تم تحميل الحقول الاختيارية بنجاح")
                                    _profileState.update { it.copy(
                                        profileData = optional,
                                        lastUpdateTime = updatedTimestamp ?: 0L
                                    ) }
                                    // تحميل الصورة في الخلفية إذا كانت موجودة
                                    val imgUrl = optional.photo_url
                                    if (imgUrl != null) {
                                        try {
                                            repository.loadAndCacheProfileImage(imgUrl)
                                            println("ProfileViewModel: تم تحميل الصورة في الخلفية")
                                        } catch (e: Exception) {
                                            println("ProfileViewModel: فشل في تحميل الصورة في الخلفية: ${e.message}")
                                        }
                                    }
                                } catch (e: Exception) {
                                    println("ProfileViewModel: فشل في تحميل الحقول الاختيارية: ${e.message}")
                                }
                            }.onFailure { e ->
                                println("ProfileViewModel: فشل في تحميل الحقول الاختيارية: ${e.message}")
                            }
                        } catch (e: Exception) {
                            println("ProfileViewModel: فشل في تحميل الحقول الاختيارية: ${e.message}")
                        }
                    }

                } catch (e: Exception) {
                    // Offline is detected by matching this text in the exception message. A
                    // message containing it gives isOffline = true with errorMessage = null; any
                    // other failure gives isOffline = false with the friendly text from
                    // networkUtils.
                    val isNetwork = e.message?.contains("لا يوجد اتصال بالإنترنت") == true
                    println("ProfileViewModel: فشل في تحميل البيانات: ${e.message}")
                    _profileState.update { it.copy(
                        isLoading = false,
                        errorMessage = if (!isNetwork) networkUtils.getUserFriendlyErrorMessage(e) else null,
                        isOffline = isNetwork
                    ) }
                }
            }
        }
    }

    /**
     * Clears both messages before the request so an earlier success or error text is not shown
     * during the new attempt. On failure, the fixed text is used when networkUtils returns null.
     */
    fun changePassword(currentPassword: String, newPassword: String) {
        viewModelScope.launch {
            _profileState.value =
                _profileState.value.copy(isLoading = true, errorMessage = null, successMessage = null)
            try {
                repository.changePassword(currentPassword, newPassword)
                _profileState.value = _profileState.value.copy(
                    isLoading = false,
                    errorMessage = null,
                    successMessage = "تم تغيير كلمة المرور بنجاح"
                )
            } catch (e: Exception) {
                _profileState.value = _profileState.value.copy(
                    isLoading = false,
                    // Show user-friendly error message
                    errorMessage = networkUtils.getUserFriendlyErrorMessage(e) ?: "فشل في تغيير كلمة المرور",
                    successMessage = null
                )
            }
        }
    }

    /**
     * Clears only the message fields and leaves the profile, loading flag and counts as they are.
     */
    fun clearMessages() {
        _profileState.value = _profileState.value.copy(
            errorMessage = null,
            successMessage = null
        )
    }

    /**
     * On success, profileData becomes whatever the repository returns. On failure, the raw
     * exception message is shown rather than the networkUtils text, and isLoading is never touched
     * here.
     */
    fun updateProfileImage(imageData: ByteArray) {
        viewModelScope.launch {
            try {
                val res = repository.updateProfileImage(imageData)
                _profileState.value = _profileState.value.copy(profileData = res)
            } catch (e: Exception) {
                _profileState.value = _profileState.value.copy(
                    errorMessage = e.message ?: "فشل في تحديث صورة الملف الشخصي"
                )
            }
        }
    }

    /**
     * Runs on viewModelScope's own dispatcher and writes the count once the load returns; the init
     * collector also updates the same field when the list flow emits.
     */
    fun loadAllStudentsForTeacher() {
        viewModelScope.launch {
            println("ProfileViewModel: بدء تحميل الطلاب...")
            studentRepository.loadAllStudentsForTeacher()
            val loadedCount = studentRepository.getLoadedStudentsCount()
            println("ProfileViewModel: تم تحميل $loadedCount طالب")
            _profileState.value = _profileState.value.copy(loadedStudentsCount = loadedCount)
        }
    }

    /**
     * Reads the repository directly, so it can differ from profileState.loadedStudentsCount until
     * some writer copies the newer count into state.
     */
    fun getLoadedStudentsCount(): Int {
        return studentRepository.getLoadedStudentsCount()
    }

    /**
     * Suspends on the preferences read and returns its value unchanged.
     */
    suspend fun getCurrentPassword(): String? {
        return preferencesManager.getPassword()
    }

    /**
     * A successful Result calls onResult(true) and leaves state unchanged. A failed Result, or an
     * exception thrown by the call, stores an error message and calls onResult(false).
     */
    fun uploadProfileImage(uri: Uri, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val res = repository.uploadProfileImage(uri)
                if (res.isSuccess) {
                    onResult(true)
                }
                res.exceptionOrNull()?.let { err ->
                    _profileState.value = _profileState.value.copy(errorMessage = err.message ?: "فشل في رفع الصورة")
                    onResult(false)
                }
            } catch (e: Exception) {
                _profileState.value = _profileState.value.copy(errorMessage = e.message ?: "فشل في رفع الصورة")
                onResult(false)
            }
        }
    }

    /**
     * Every field defaults to null and is passed to the repository as given. On success,
     * profileData becomes the response and the callback gets true with a fixed text. On failure,
     * the callback gets false with the same message that is stored in state.
     */
    fun updateProfile(
        username: String? = null,
        phone: String? = null,
        telegram: String? = null,
        gender: String? = null,
        bio: String? = null,
        parentName: String? = null,
        parentRelationship: String? = null,
        parentPhone: String? = null,
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            // Sets the loading flag and clears any previous error before the request; both result
            // branches below reset isLoading to false.
            _profileState.value = _profileState.value.copy(isLoading = true, errorMessage = null)

            repository.updateProfile(
                username = username,
                phone = phone,
                telegram = telegram,
                gender = gender,
                bio = bio,
                parentName = parentName,
                parentRelationship = parentRelationship,
                parentPhone = parentPhone
            ).onSuccess { response ->
                _profileState.value = _profileState.value.copy(profileData = response, isLoading = false, errorMessage = null)
                onResult(true, "تم تحديث البيانات بنجاح")
            }.onFailure { error ->
                val errorMsg = error.message ?: "فشل في تحديث الملف الشخصي"
                _profileState.value =
                    _profileState.value.copy(errorMessage = errorMsg, isLoading = false)
                onResult(false, errorMsg)
            }
        }
    }

}
