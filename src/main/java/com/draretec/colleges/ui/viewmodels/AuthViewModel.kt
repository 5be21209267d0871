/*
 * Holds sign-in, session and profile state for the UI as read-only StateFlows backed by private
 * MutableStateFlows, and changes that state only through AuthRepository calls launched in
 * viewModelScope. Creating the view model runs checkLoginStatus at once, and isCheckingLogin stays
 * true until the stored session and role have been read. A successful login, Google sign-in,
 * password change or image upload each chains into loadUserData, which is the only path that fills
 * user with fresh server data. NetworkUtils turns failures into display text, and several branches
 * choose an outcome by searching the error text for fixed phrases.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.models.User
import com.draretec.colleges.data.repository.AuthRepository
import com.draretec.colleges.utils.NetworkUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Each public action launches its own coroutine, so two actions running together both write the
 * shared isLoading and errorMessage flows, and the last write wins.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val networkUtils: NetworkUtils
) : ViewModel() {

    // حالة تسجيل الدخول
    private val _isLoggedIn = MutableStateFlow(false)
    /**
     * Set true after a stored session and role are found, or after a successful login, Google
     * sign-in or re-login. Set false when either stored value is missing, when a disabled-account
     * message arrives, or on logout.
     */
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    // حالة التحميل
    private val _isLoading = MutableStateFlow(false)
    /**
     * Shared by login, loadUserData, both password changes and uploadProfileImage. Google sign-in
     * reports its progress through isGoogleSigningIn instead.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // حالة التحقق الأولي
    private val _isCheckingLogin = MutableStateFlow(true)
    /**
     * Starts true so the UI can wait for the first check that init starts, instead of briefly
     * showing a logged-out screen.
     */
    val isCheckingLogin: StateFlow<Boolean> = _isCheckingLogin.asStateFlow()



    // بيانات المستخدم
    private val _user = MutableStateFlow<User?>(null)
    /**
     * Stays null until a getMe call succeeds. It is cleared when no session exists, when the
     * account is reported disabled, and on logout.
     */
    val user: StateFlow<User?> = _user.asStateFlow()

    // رسائل الخطأ والنجاح
    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Most actions reset this to null when they start. loadUserData and checkLoginStatus do not
     * reset it, so an older message can remain visible while they run.
     */
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    /**
     * Only the two password-change methods reset this to null when they start. uploadProfileImage
     * overwrites it but never clears it.
     */
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    // حالة تسجيل الدخول بجوجل
    private val _isGoogleSigningIn = MutableStateFlow(false)
    val isGoogleSigningIn: StateFlow<Boolean> = _isGoogleSigningIn.asStateFlow()

    /**
     * Runs during construction, so the login check starts before any screen collects the flows.
     */
    init {
        checkLoginStatus()
    }

    /**
     * Decides the logged-in state from local data alone. The server call afterwards only fills
     * user, or logs the user out when the reply says the account is disabled.
     */
    fun checkLoginStatus() {
        viewModelScope.launch {
            _isCheckingLogin.value = true
            
            val sessionId = authRepository.getSessionId()
            val role = authRepository.getUserRole()
            
            // A session id whose stored role is null, empty or whitespace counts as logged out.
            if (sessionId == null || role.isNullOrBlank()) {
                _isLoggedIn.value = false
                _user.value = null
            } else {
                _isLoggedIn.value = true
                // تحديث وقت آخر فحص للجلسة
                authRepository.updateLastCheckTime()
                
                // جلب بيانات المستخدم من الخادم؛ يبقى المستخدم مسجلاً ما لم يكن الحساب معطلاً
                try {
                    // If the failure text contains either disabled-account phrase, the user is
                    // logged out. Any other failure, such as a timeout, leaves isLoggedIn true and
                    // user unchanged, which is still null on the first check.
                    authRepository.getMe().onSuccess { 
                        _user.value = it.data
                    }.onFailure { error ->
                        val msg = error.message ?: ""
                        // إذا تم رفض الجلسة بشكل واضح (حساب معطل)، اطرد المستخدم
                        if (msg.contains("غير مفعّل", ignoreCase = true) || msg.contains("معطل", ignoreCase = true)) {
                             _isLoggedIn.value = false
                             _user.value = null
                        }
                        // في حالة خطأ اتصال أو سيرفر، لا نغير الحالة (نبقيه مسجلاً)
                    }
                } catch (e: Exception) {
                    // تجاهل الأخطاء الأخرى في الخلفية
                }
            }
            // Reached after success, failure, or a swallowed exception from getMe, so the checking
            // flag always clears once the storage reads return.
            _isCheckingLogin.value = false
        }
    }

    /**
     * Clears the previous error before the attempt. user is filled afterwards by loadUserData, not
     * by the login response.
     */
    fun login(email: String, password: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // On success the user is marked logged in at once, and the profile loads in a separate
            // coroutine started by loadUserData.
            authRepository.login(email, password)
                .onSuccess { response ->
                    _isLoggedIn.value = true
                    loadUserData()
                }
                .onFailure { error ->
                    val friendlyMessage = networkUtils.getUserFriendlyErrorMessage(error)
                    // إضافة البريد لرسالة الخطأ إلا في أخطاء الاتصال والخادم والأخطاء غير المتوقعة
                    _errorMessage.value = if (friendlyMessage.contains("لا يوجد اتصال", ignoreCase = true) || 
                                              friendlyMessage.contains("خطأ في الخادم", ignoreCase = true) ||
                                              friendlyMessage.contains("غير متوقع", ignoreCase = true)) {
                        friendlyMessage
                    } else {
                        "$friendlyMessage $email"
                    }
                }

            // Runs once the repository call has returned. The loadUserData coroutine started on
            // success then sets isLoading true again by itself.
            _isLoading.value = false
        }
    }

    /**
     * Stores the fetched user and, if needed, the role. Failures only set errorMessage and leave
     * isLoggedIn unchanged.
     */
    fun loadUserData() {
        viewModelScope.launch {
            _isLoading.value = true

            authRepository.getMe()
                .onSuccess { userResponse ->
                    _user.value = userResponse.data
                    
                    // حفظ الـ Role في التخزين المحلي إذا لم يكن موجود بالفعل
                    val apiRole = userResponse.role
                    // A role already stored is never overwritten here. For example, a stored role
                    // of Student stays Student even if the API now returns Teacher.
                    if (apiRole != null) {
                        val currentRole = authRepository.getUserRole()
                        if (currentRole.isNullOrBlank()) {
                            authRepository.saveUserRole(apiRole)
                        }
                    }
                }
                .onFailure { error ->
                    _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(error)
                }

            _isLoading.value = false
        }
    }

    /**
     * Passes newPassword as the confirmation as well, so this path never sends two different new
     * passwords.
     */
    fun changePassword(currentPassword: String, newPassword: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            _successMessage.value = null

            authRepository.changePassword(
                currentPassword = currentPassword,
                newPassword = newPassword,
                confirmPassword = newPassword
            )
                .onSuccess { response ->
                    _successMessage.value = "تم تغيير كلمة المرور بنجاح"
                    // إعادة تسجيل الدخول بكلمة المرور الجديدة
                    val username = authRepository.getUsername()
                    // Without a stored username, the success message is shown but no re-login
                    // happens, and the login state stays as it was.
                    if (username != null) {
                        authRepository.login(username, newPassword)
                            .onSuccess {
                                _isLoggedIn.value = true
                                loadUserData()
                            }
                            .onFailure { error ->
                                _errorMessage.value = "تم تغيير كلمة المرور ولكن فشل إعادة تسجيل الدخول: ${error.message}"
                            }
                    }
                }
                .onFailure { error ->
                    _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(error)
                }

            _isLoading.value = false
        }
    }

    // تغيير كلمة المرور الإجباري انطلاقاً من كلمة المرور الافتراضية
    fun changePasswordForced(newPassword: String, userRole: String?) {
        // The user never enters a current password here. A default is chosen from the role:
        // Teacher and Head of Department share one value, and any other role, including null, uses
        // the other value.
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            _successMessage.value = null

            // تحديد كلمة المرور الافتراضية بناءً على الدور
            val defaultPasswordsToTry = when (userRole) {
                "Teacher", "Head of Department" -> listOf("<TEACHER_DEFAULT_PASSWORD>")
                else -> listOf("<STUDENT_DEFAULT_PASSWORD>") // طالب أو دور آخر
            }

            // محاولة تغيير كلمة المرور باستخدام كلمة المرور الافتراضية
            var isSuccess = false
            // Each list holds one entry, so the loop runs once per call. break stops at the first
            // change that succeeds.
            for (defaultPassword in defaultPasswordsToTry) {
                val result = authRepository.changePassword(
                    currentPassword = defaultPassword,
                    newPassword = newPassword,
                    confirmPassword = newPassword
                )
                
                if (result.isSuccess) {
                    isSuccess = true
                    break
                } else {
                    val actualError = result.exceptionOrNull()?.message
                    if (actualError?.contains("خطأ في الاتصال", ignoreCase = true) == true) {
                        // خطأ اتصال
                    }
                }
            }

            // The new password is stored locally before the re-login, so it is saved even if the
            // re-login fails.
            if (isSuccess) {
                // حفظ كلمة المرور الجديدة
                authRepository.savePassword(newPassword)

                _successMessage.value = "تم تغيير كلمة المرور بنجاح"
                _errorMessage.value = null // إزالة أي أخطاء سابقة عند النجاح

                // إعادة تسجيل الدخول بكلمة المرور الجديدة
                val username = authRepository.getUsername()
                // Unlike loadUserData, this branch saves the role from the login response even
                // when a role is already stored.
                if (username != null) {
                    authRepository.login(username, newPassword)
                        .onSuccess { response ->
                            _isLoggedIn.value = true
                            // حفظ role المستخدم
                            response.role?.let { userRole ->
                                authRepository.saveUserRole(userRole)
                            }
                            loadUserData()
                        }
                        .onFailure {
                            // إذا لم تنجح عملية إعادة تسجيل الدخول، حاول جلب بيانات المستخدم
                            
                            try {
                                // When the re-login fails, this checks whether the current session
                                // is still accepted. If it is, the user is marked logged in and
                                // the profile is reloaded.
                                authRepository.getMe()
                                    .onSuccess { response ->
                                        _isLoggedIn.value = true
                                        loadUserData() // تحميل تفاصيل المستخدم
                                    }
                                    .onFailure { error ->
                                        _errorMessage.value = "تم تغيير كلمة المرور ولكن فشل إعادة تسجيل الدخول: ${networkUtils.getUserFriendlyErrorMessage(error)}"
                                    }
                            } catch (e: Exception) {
                                // An exception thrown by getMe gets the same prefixed message as a
                                // failed result.
                                _errorMessage.value = "تم تغيير كلمة المرور ولكن فشل إعادة تسجيل الدخول: ${networkUtils.getUserFriendlyErrorMessage(e)}"
                                
                            }
                        }
                }
            }
            
            // إذا فشل تغيير كلمة المرور
            if (!isSuccess) {
                // Shown whenever no candidate succeeded, whatever the cause, so a connection
                // failure also produces this wrong-password text.
                _errorMessage.value = "فشل في تغيير كلمة المرور. تأكد من كلمة المرور الحالية."
            }

            _isLoading.value = false
        }
    }

    // دالة لرفع صورة البروفايل
    fun uploadProfileImage(imageFile: File) {
        // After a successful upload, the user is reloaded through loadUserData so that user
        // reflects the new image.
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            authRepository.uploadProfileImage(imageFile)
                .onSuccess { response ->
                    _successMessage.value = "تم رفع الصورة بنجاح"
                    // إعادة تحميل بيانات المستخدم
                    loadUserData()
                }
                .onFailure { error ->
                    _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(error)
                }

            _isLoading.value = false
        }
    }

    /**
     * A suspend function, so the caller supplies the coroutine. Local state is cleared only after
     * the repository logout returns; if that call throws, the state stays as it was.
     */
    suspend fun logout() {
        authRepository.logout()
        _isLoggedIn.value = false
        _user.value = null
        _errorMessage.value = null
    }

    /**
     * Resets only errorMessage; successMessage is left as it is.
     */
    fun clearError() {
        _errorMessage.value = null
    }

    // دالة للتحقق من كلمة المرور الافتراضية بناءً على الدور
    fun isDefaultPassword(password: String, userRole: String?): Boolean {
        // Only the exact role "Student" matches the second value. A null or unknown role returns
        // false here, even though changePasswordForced and verifyIfPasswordIsStillDefault treat
        // such roles as students.
        return when (userRole) {
            "Teacher", "Head of Department" -> password == "<TEACHER_DEFAULT_PASSWORD>"
            "Student" -> password == "<STUDENT_DEFAULT_PASSWORD>"
            else -> false
        }
    }

    // دالة مساعدة لفحص انتهاء الجلسة
    suspend fun isSessionExpired(): Boolean {
        // Passes the repository's answer straight through and changes no state.
        return authRepository.isSessionExpired()
    }

    // دالة تسجيل الدخول بجوجل
    fun signInWithGoogle(email: String) {
        // Uses its own progress flag, so the Google button's progress is separate from isLoading.
        viewModelScope.launch {
            _isGoogleSigningIn.value = true
            _errorMessage.value = null

            authRepository.googleLogin(email)
                .onSuccess { response ->
                    _isLoggedIn.value = true
                    loadUserData()
                }
                .onFailure { error ->
                    _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(error)
                }

            _isGoogleSigningIn.value = false
        }
    }

    // تحقق بسيط "هل الباسورد الحالي مازال هو الافتراضي؟"
    fun verifyIfPasswordIsStillDefault(userRole: String?, onResult: (Boolean) -> Unit) {
        // Checks the default by actually logging in with it, and reports the result through
        // onResult from inside viewModelScope. A null or unknown role is checked against the
        // student default.
        viewModelScope.launch {
            val defaultPass = when (userRole) {
                "Teacher", "Head of Department" -> "<TEACHER_DEFAULT_PASSWORD>"
                else -> "<STUDENT_DEFAULT_PASSWORD>"
            }
            
            val username = authRepository.getUsername()
            
            if (username == null) {
                // لو مش عارف المستخدم، افترض أنه تم تغييره
                onResult(false) 
                // Ends only this coroutine; onResult has already been called with false.
                return@launch
            }

            // نحاول تسجيل الدخول بالافتراضي
            authRepository.login(username, defaultPass).fold(
                onSuccess = {
                    // إذا نجح، معناه الباسورد لسه الافتراضي -> نحتاج نغيره
                    onResult(true)
                },
                onFailure = { error ->
                    // هنا المشكلة: لازم نفرق بين "خطأ في الباسورد" (يعني تم تغييره) وبين "خطأ في الشبكة" (يعني مش عارف)
                    val errorMsg = error.message ?: ""
                    println("VERIFY_PASS: Check failed with error: $errorMsg")
                    
                    val isAuthError = errorMsg.contains("401") || 
                                      errorMsg.contains("403") || 
                                      errorMsg.contains("400") || 
                                      errorMsg.contains("Unauthorized", ignoreCase = true) ||
                                      errorMsg.contains("Forbidden", ignoreCase = true) ||
                                      errorMsg.contains("بيانات", ignoreCase = true) ||
                                      errorMsg.contains("كلمة", ignoreCase = true) ||
                                      errorMsg.contains("credentials", ignoreCase = true)

                    if (isAuthError) {
                        // خطأ مصادقة -> الباسورد تغير
                        // نظف الباسورد القديم تماماً
                        println("VERIFY_PASS: Detected Auth Error -> Password Changed.")
                        // Reached when the failure text contains a status code such as 401 or an
                        // auth keyword, for example "HTTP 401 Unauthorized". The stored password
                        // is overwritten before false is reported.
                        authRepository.savePassword("") 
                        onResult(false)
                    } else {
                        // أي خطأ آخر (شبكة، سيرفر) -> نفترض الأسوأ ونعرض الديالوج
                        // ولا نقوم بمسح الباسورد لأننا غير متأكدين
                        println("VERIFY_PASS: Network/Server Error -> Keeping Dialog.")
                        // Any failure without those markers, such as a timeout message, keeps the
                        // default-password prompt by reporting true.
                        onResult(true)
                    }
                }
            )
        }
    }
}
