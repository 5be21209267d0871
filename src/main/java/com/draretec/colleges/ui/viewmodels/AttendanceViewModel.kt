/*
 * Runs one attendance-taking screen for a single schedule item. Student codes come in from
 * hardware keyboard readers, camera scans, RFID cards, manual picks and a rotating signed QR that
 * staff display for students to scan. Every change goes into one AttendanceState held in a
 * MutableStateFlow, and each update copies the current value. Session start, end and latecomer
 * mode are persisted through AttendanceRepository, and the attendance list is saved after most
 * edits. initializeAttendance (or at least setScheduleItem) must run first, because most methods
 * do nothing while currentScheduleItem is null.
 */
package com.draretec.colleges.ui.viewmodels

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.manager.ActiveSessionReminderWorker
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.manager.SecureTimeManager
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.data.repository.AttendanceRepository
import com.draretec.colleges.data.repository.AuthRepository
import com.draretec.colleges.data.repository.ScheduleRepository
import com.draretec.colleges.utils.AESUtils
import com.draretec.colleges.utils.ExcelExportManager
import com.draretec.colleges.utils.NetworkUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt builds this ViewModel and injects the repositories and helpers. The injected Context is the
 * application context, so the vibrator, audio, file and content-resolver calls below do not hold
 * on to any Activity.
 */
@HiltViewModel
class AttendanceViewModel @Inject constructor(
    private val attendanceRepository: AttendanceRepository,
    internal val scheduleRepository: ScheduleRepository,
    private val networkUtils: NetworkUtils,
    private val uploadManager: AttendanceUploadManager,
    private val excelExportManager: ExcelExportManager,
    private val authRepository: AuthRepository,
    private val preferencesManager: PreferencesManager,
    val secureTimeManager: SecureTimeManager,
    @ApplicationContext private val context: Context
) : ViewModel() {
    
    // معالجة أحداث لوحة المفاتيح لقارئات HID
    private var accumulatedBarcode = ""
    /**
     * Builds one code from keyboard-style reader input. Letters and digits are appended, other
     * characters are dropped, and Enter hands the buffer to handleBarcodeScanned. For example,
     * '1', '2', 'A' and then Enter dispatch "12A". An Enter with an empty buffer is ignored, so
     * repeated Enter keys produce no empty scans. isLetterOrDigit is Unicode-aware, so
     * Arabic-Indic digits are kept and later normalised by the RFID lookup.
     */
    fun onHIDKeyEvent(char: Char, isEnter: Boolean) {
        if (isEnter) {
            if (accumulatedBarcode.isNotEmpty()) {
                java.lang.System.out.println("⌨️ HID Scan Completed in ViewModel: $accumulatedBarcode")
                handleBarcodeScanned(accumulatedBarcode)
                // The buffer is cleared only after handleBarcodeScanned returns, so the next
                // reader burst always starts from an empty string.
                accumulatedBarcode = ""
            }
        } else if (char.isLetterOrDigit()) {
            // قبول الأرقام والحروف التي ترسلها ماكينات HID
            accumulatedBarcode += char
        }
    }
    
    // الـ Salt المستخدم في توقيع رموز QR
    private var salt: String = getInitialSalt()
    
    /**
     * Builds the starting QR signing salt from four Base64-decoded segments and falls back to a
     * fixed literal if decoding throws. Property initialisers and init run in source order, so
     * this value is in place before init starts the coroutine that may replace it with the
     * server-provided salt. Generation and validation use whichever value is current at the time
     * of the call.
     */
    private fun getInitialSalt(): String {
        return try {
            val p1 = String(android.util.Base64.decode("QWRvbGl5Xw==", android.util.Base64.DEFAULT))
            val p2 = String(android.util.Base64.decode("QXR0ZW5kYW5jZV8=", android.util.Base64.DEFAULT))
            val p3 = String(android.util.Base64.decode("MjAyNl8=", android.util.Base64.DEFAULT))
            val p4 = String(android.util.Base64.decode("U2VjdXJlX3Y1XyMkIUA=", android.util.Base64.DEFAULT))
            p1 + p2 + p3 + p4
        } catch (e: Exception) {
            "QR_SALT_PLACEHOLDER"
        }
    }
    
    /**
     * The single source of UI state. Every writer reads .value, builds a copy with changed fields
     * and assigns it back, including the writers that run on Dispatchers.IO.
     */
    private val _attendanceState = MutableStateFlow(AttendanceState())
    val attendanceState: StateFlow<AttendanceState> = _attendanceState.asStateFlow()
    
    /**
     * Set to true for the lifetime of one exportAttendanceToExcel coroutine and reset in its
     * finally block, even on early return or failure.
     */
    private val _isExporting = MutableStateFlow(false)
    val isExporting: StateFlow<Boolean> = _isExporting.asStateFlow()
    
    // متغيرات لمنع البصمات المكررة
    private var lastProcessedBarcode: String? = null
    /**
     * Wall-clock milliseconds of the last code that passed the duplicate-window check, paired with
     * lastProcessedBarcode.
     */
    private var lastBarcodeTime: Long = 0
    /**
     * Window in milliseconds within which the same code scanned again is dropped silently.
     */
    private val duplicateTimeout = 1000L // 1 ثانية
    /**
     * Schedule item this session belongs to. Most persistence and lookup paths return early while
     * it is null.
     */
    private var currentScheduleItem: ScheduleItem? = null
    /**
     * Stage name used to filter scanned or manually added students. While null,
     * isStudentInSessionStage accepts everyone.
     */
    var sessionStageName: String? = null // اسم المرحلة لهذه الجلسة (للفلترة)
    /**
     * Roster used for barcode and RFID lookups. It is replaced by initializeAttendance, and while
     * it is empty every scan reports the student as not found.
     */
    private var availableStudents: List<Student> = emptyList()
    
    // Support for QR Rotation
    private var qrRotationJob: kotlinx.coroutines.Job? = null
    /**
     * Full encrypted QR string from the last valid dynamic QR scan. It becomes part of the
     * per-student hash in registerCurrentStudentSelf.
     */
    private var lastScannedTeacherQRData: String? = null
    private var lastScannedTeacherQRSignature: String? = null
    
    // Prevent double-tap when ending attendance session
    @Volatile
    private var isEndingSession = false

    /**
     * loadAnchors and getQRConfig run in the same coroutine, so the server salt is applied only
     * after the time anchors finish loading. Until then QR signing uses the salt from
     * getInitialSalt. An empty configured salt leaves the current salt unchanged.
     */
    init {
        viewModelScope.launch {
            // تحميل الـ Anchors مرة واحدة عند التشغيل عشان التوقيت يبقى مستقر
            secureTimeManager.loadAnchors()
            attendanceRepository.getQRConfig()?.let {
                if (it.salt.isNotEmpty()) salt = it.salt
            }
        }
    }

    /**
     * Only swaps the schedule item. State, roster and session flags are not reset or reloaded,
     * unlike initializeAttendance.
     */
    fun setScheduleItem(scheduleItem: ScheduleItem) {
        currentScheduleItem = scheduleItem
    }
    
    /**
     * Starts a session view from a clean state. The state is reset before the loaders are
     * launched, so the values they copy in are not overwritten by the reset.
     * resolveSessionStageName runs in its own coroutine, so until it finishes sessionStageName
     * keeps its previous value. loadSessionState and checkForEndedSessionAndLoadAttendance both
     * query the repository and can each reload the attendance list.
     */
    fun initializeAttendance(scheduleItem: ScheduleItem, students: List<Student>) {
        // بدء جلسة جديدة: حذف الحالة المؤقتة لأي جلسة سابقة
        currentScheduleItem = scheduleItem
        availableStudents = students
        viewModelScope.launch { resolveSessionStageName(scheduleItem) } // استخراج اسم المرحلة للفلترة لاحقاً
        // إعادة تعيين الحالة بالكامل لأي جلسة جديدة
        _attendanceState.value = AttendanceState()
        loadSessionState()
        checkUserRole() // Check if staff to show QR
        checkForEndedSessionAndLoadAttendance()
    }

    /**
     * Any role value other than the exact string "student" sets isTeacher. The write happens
     * whenever the repository call returns, after the synchronous reset in initializeAttendance.
     */
    private fun checkUserRole() {
        viewModelScope.launch {
            val role = authRepository.getUserRole()
            val isStaffMember = role != "student"
            _attendanceState.value = _attendanceState.value.copy(isTeacher = isStaffMember)
        }
    }

    /**
     * Enabling while no session is active only records the flag; startAttendanceSession later
     * starts the rotation. Any other case stops the rotation and clears the displayed content.
     */
    fun toggleDynamicQR(enabled: Boolean) {
        _attendanceState.value = _attendanceState.value.copy(isDynamicQREnabled = enabled)
        if (enabled && _attendanceState.value.isSessionActive) {
            startQRRotation()
        } else {
            stopQRRotation()
        }
    }

    /**
     * Cancels any previous loop first, so at most one rotation job writes dynamicQRContent. The
     * first code is produced immediately, and the loop ends only through cancellation by
     * stopQRRotation or by clearing of viewModelScope.
     */
    private fun startQRRotation() {
        qrRotationJob?.cancel()
        qrRotationJob = viewModelScope.launch {
            while (true) {
                updateQRContent()
                delay(7000) // Update every 7 seconds
            }
        }
    }

    private fun stopQRRotation() {
        qrRotationJob?.cancel()
        qrRotationJob = null
        _attendanceState.value = _attendanceState.value.copy(dynamicQRContent = null)
    }

    /**
     * Produces the staff QR payload for the current schedule item, and does nothing without one.
     * Time comes from secureTimeManager in seconds and is floored to the start of its 7-second
     * slot. For example, now = 1000000003 gives 1000000003 / 7 = 142857143, and 142857143 * 7 =
     * 1000000001.
     */
    private fun updateQRContent() {
        val scheduleItem = currentScheduleItem ?: return
        val now = secureTimeManager.getSecureDate().time / 1000
        // Must match the 7000 ms delay in startQRRotation and the acceptance window in
        // isValidDynamicQR; changing one without the others changes how long a displayed code
        // stays valid.
        val rotationInterval = 7L
        val slot = (now / rotationInterval) * rotationInterval
        
        // Format: college_qr;scheduleId;timeSlot;courseTitle;deptName;courseCode;deptId;stageId;courseId;sectionName
        val deptId = scheduleItem.departmentId ?: ""
        // Null ids become empty fields rather than the text "null", so the field count stays fixed
        // and the signature stays reproducible.
        val stageId = scheduleItem.stageId ?: ""
        val courseId = scheduleItem.courseId ?: ""
        // A blank section name is written as UNKNOWN, so no field is empty for it.
        val sectionName = scheduleItem.sectionName.ifEmpty { "UNKNOWN" }
        
        // Fields are joined with ';'. A course title or department name containing ';' shifts the
        // later field positions. Validation reads only the first three fields and the last one,
        // and signs everything before the last ';', so such payloads still validate.
        val metadata = "college_qr;${scheduleItem.id};$slot;${scheduleItem.courseTitle};${scheduleItem.departmentName};${scheduleItem.courseCode};$deptId;$stageId;$courseId;$sectionName"
        // Signature = lowercase hex MD5 of the metadata text followed by the salt. It is appended
        // as the final field, and that is where isValidDynamicQR looks for it.
        val hash = md5(metadata + salt)
        // دمج البيانات مع الهاش باستخدام فاصلة منقوطة
        val fullData = "$metadata;$hash"
        
        // تشفير البيانات لتشكيل QR Code
        _attendanceState.value = _attendanceState.value.copy(dynamicQRContent = AESUtils.encrypt(fullData))
    }

    /**
     * Returns 32 lowercase hex characters, two per digest byte. The input is encoded as UTF-8,
     * Kotlin's default for toByteArray. %02x on a Byte prints negative bytes as their unsigned
     * two-digit form.
     */
    private fun md5(input: String): String {
        val md = java.security.MessageDigest.getInstance("MD5")
        val digest = md.digest(input.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Accepts only "enc_v1:"-prefixed text that decrypts to at least five ';'-separated fields
     * starting with college_qr. The trailing signature must match md5(everything before the last
     * ';' + salt), compared in constant time after lowercasing. The session id must equal the
     * current schedule id, and the slot must lie within 15000 ms of secure time in either
     * direction. Decrypt failures, a non-numeric slot or any other exception give false.
     */
    private fun isValidDynamicQR(content: String): Boolean {
        try {
            if (!content.startsWith("enc_v1:")) return false
            val encryptedData = content.removePrefix("enc_v1:")
            val decrypted = AESUtils.decrypt(encryptedData) ?: return false
            
            val parts = decrypted.split(";")
            if (parts.size < 5 || parts[0] != "college_qr") return false
            
            val qrSessionId = parts[1]
            // toLong throws on a non-numeric field. The catch below turns that into a rejection
            // rather than a crash.
            val qrTimeSlot = parts[2].toLong()
            val qrSignature = parts.last()
            val signedContent = decrypted.substringBeforeLast(";")
            val expectedSignature = md5(signedContent + salt)
            if (!java.security.MessageDigest.isEqual(
                    expectedSignature.toByteArray(Charsets.UTF_8),
                    qrSignature.lowercase().toByteArray(Charsets.UTF_8)
                )
            ) return false
            
            // الوقت قد يكون بالثواني أو بالملي ثانية
            val currentTimeSlot = if (qrTimeSlot < 100000000000L) qrTimeSlot * 1000 else qrTimeSlot
            // If no schedule item is set, null never equals the QR id, so every dynamic QR is
            // rejected. Because slots are floored to 7 s, a code is accepted for at most 15 s
            // after its slot starts.
            val validTime = currentScheduleItem?.id == qrSessionId && 
                           kotlin.math.abs(secureTimeManager.getSecureDate().time - currentTimeSlot) <= 15000
            
            if (!validTime) return false

            // رمز صالح للمحاضرة الحالية وضمن نافذة 15 ثانية
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Registers the signed-in student after a valid staff QR scan, using the barcode from the
     * cached profile. The per-student hash is md5(encrypted QR text + salt + barcode). It is
     * attached only when QR data exists, and it is then stored with the attendance entry. The
     * student still goes through the normal handleBarcodeScanned checks, including roster lookup
     * and stage match.
     */
    private fun registerCurrentStudentSelf() {
        viewModelScope.launch {
            try {
                val profile = preferencesManager.getCachedProfileData()
                val studentBarcode = profile?.barcode
                
                if (studentBarcode != null) {
                    println("✅ Student Self-Registration: $studentBarcode")
                    val qrData = lastScannedTeacherQRData
                    val qrHash = qrData?.let { md5(it + salt + studentBarcode) }
                    // Captured before the call so the success toast appears only when this call
                    // newly adds the barcode. handleBarcodeScanned updates state synchronously, so
                    // the check just after it sees the result.
                    val wasScanned = _attendanceState.value.scannedCodes.contains(studentBarcode)
                    handleBarcodeScanned(studentBarcode, qrData, qrHash)
                    if (!wasScanned && _attendanceState.value.scannedCodes.contains(studentBarcode)) {
                        _attendanceState.value = _attendanceState.value.copy(
                            toastMessage = "تم تسجيل حضورك بنجاح",
                            toastType = com.draretec.colleges.ui.components.ToastType.SUCCESS
                        )
                    }
                } else {
                    _attendanceState.value = _attendanceState.value.copy(
                        errorMessage = "فشل في العثور على الباركود الخاص بك. يرجى إعادة تسجيل الدخول."
                    )
                }
            } catch (e: Exception) {
                // Failures here are only logged; no error message reaches the state.
                println("❌ فشل في التسجيل الذاتي: ${e.message}")
            }
        }
    }

    /**
     * Latecomer mode changes only in-memory flags and saves nothing itself. hasEndedSession = true
     * routes later scans through addStudentAfterSessionEnd, which marks students late and writes
     * each one to the repository. It is refused when another schedule has an active session.
     */
    fun startLatecomersSession() {
        println("🟠 تم استدعاء startLatecomersSession() - وضع الحفظ المباشر")
        
        val scheduleItem = currentScheduleItem
        if (scheduleItem == null) {
            println("❌ currentScheduleItem is null")
            return
        }
        
        println("🟠 بدء وضع المتأخرين للمحاضرة: ${scheduleItem.courseTitle} (ID: ${scheduleItem.id})")
        
        viewModelScope.launch {
            try {
                // فحص إذا كان هناك جلسة نشطة أخرى
                val hasOtherActiveSessions = checkForOtherActiveSessions()
                
                if (hasOtherActiveSessions) {
                    println("❌ لا يمكن بدء وضع المتأخرين - توجد جلسة نشطة أخرى")
                    _attendanceState.value = _attendanceState.value.copy(
                        errorMessage = "لا يمكن بدء وضع المتأخرين - توجد جلسة نشطة أخرى. يرجى إنهاء الجلسة النشطة أولاً."
                    )
                    return@launch
                }
                
                println("🟠 تفعيل وضع المتأخرين للمحاضرة: ${scheduleItem.courseTitle}")
                
                // تحديث الحالة في الذاكرة فقط
                _attendanceState.value = _attendanceState.value.copy(
                    hasEndedSession = true, // وضع المتأخرين يعامل مثل جلسة منتهية
                    sessionStartTime = null, // لا يوجد وقت بدء
                    saveSuccessMessage = "تم تفعيل وضع المتأخرين - سيتم الحفظ مباشرة في الملف",
                    isLatecomersSession = true
                )
                
                println("🟠 تم تفعيل وضع المتأخرين للمحاضرة: ${scheduleItem.courseTitle}")
                
            } catch (e: Exception) {
                println("❌ فشل في تفعيل وضع المتأخرين: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * Restores session flags for the current schedule item. Here the latecomer flag equals the
     * repository's ended flag. If the session ended and no end time is in memory, the stored end
     * time is loaded, with extractSessionEndTimeFromDatabase as a second try. The attendance list
     * is reloaded only for active or latecomer sessions, and errors are only logged.
     */
    private fun loadSessionState() {
        val scheduleItem = currentScheduleItem ?: return
        viewModelScope.launch {
            try {
                val hasActiveSession = attendanceRepository.hasActiveSession(scheduleItem.id)
                val hasEndedSession = attendanceRepository.hasEndedSession(scheduleItem.id)
                val hasLatecomers = checkForActiveLatecomersSession()
                
                _attendanceState.value = _attendanceState.value.copy(
                    isSessionActive = hasActiveSession,
                    hasEndedSession = hasEndedSession,
                    isLatecomersSession = hasLatecomers
                )
                
                java.lang.System.out.println("📱 حالة الجلسة: نشطة=$hasActiveSession, منتهية=$hasEndedSession, متأخرين=$hasLatecomers")
                
                // تحميل وقت انتهاء الجلسة إذا كانت منتهية
                if (hasEndedSession && _attendanceState.value.sessionEndTime == null) {
                    loadSessionEndTime()
                    if (_attendanceState.value.sessionEndTime != null) {
                        java.lang.System.out.println("📱 تم تحميل وقت انتهاء الجلسة من SharedPreferences")
                    } else {
                        // محاولة استخراج وقت الانتهاء من قاعدة البيانات
                        val extractedEndTime = extractSessionEndTimeFromDatabase()
                        if (extractedEndTime != null) {
                            _attendanceState.value = _attendanceState.value.copy(
                                sessionEndTime = extractedEndTime
                            )
                            java.lang.System.out.println("📄 تم تحميل وقت انتهاء الجلسة من SQLite")
                        }
                    }
                }
                
                if (hasActiveSession || hasLatecomers) {
                    // تحميل بيانات الطلاب من قاعدة البيانات
                    java.lang.System.out.println("📄 تحميل بيانات الطلاب من SQLite - الجلسة نشطة")
                    loadAttendanceFromDatabase()
                }
            } catch (e: Exception) {
                java.lang.System.out.println("❌ فشل في تحميل حالة الجلسة: ${e.message}")
            }
        }
    }

    /**
     * Latecomer mode is not stored on its own. It is true whenever the repository reports an ended
     * session for the current item, and false with no item or on error.
     */
    private suspend fun checkForActiveLatecomersSession(): Boolean {
        return try {
            val scheduleItem = currentScheduleItem ?: return false
            
            // تعتبر جلسة المتأخرين نشطة إذا كانت الجلسة منتهية
            attendanceRepository.hasEndedSession(scheduleItem.id)
        } catch (e: Exception) {
            java.lang.System.out.println("❌ فشل في التحقق من جلسة المتأخرين: ${e.message}")
            false
        }
    }
    
    /**
     * Rebuilds the attendance list from scannedCodes. Codes not found in the roster by barcode are
     * dropped. Every entry gets the current time and isLate equal to hasEndedSession. Existing
     * entries are replaced, so their presence, expulsion and uniform flags are not carried over.
     */
    private fun updateStudentAttendances() {
        val currentState = _attendanceState.value
        val attendances = currentState.scannedCodes.mapNotNull { barcode ->
            availableStudents.find { it.barcode == barcode }?.let { student ->
                StudentAttendance(
                    student = student,
                    isPresent = true,
                    scanTime = java.util.Date(),
                    isLate = currentState.hasEndedSession,
                    isExpelled = false
                )
            }
        }
        _attendanceState.value = currentState.copy(studentAttendances = attendances)
    }
    
    /**
     * Central entry for every scanned code. A valid dynamic QR triggers self-registration instead
     * of being added. Otherwise the checks run in order: same code within 1000 ms, code already in
     * scannedCodes, roster lookup (with RFID fallback), stage match, student already in the list.
     * The code is then recorded and placed according to the session state: late if ended,
     * autosaved if active, and in memory only if there is no session.
     */
    fun handleBarcodeScanned(barcode: String, qrData: String? = null, qrSignature: String? = null) {
        // Check for dynamic QR code first
        if (isValidDynamicQR(barcode)) {
            // The QR text itself is never added to scannedCodes; the student's own barcode is
            // added through registerCurrentStudentSelf.
            lastScannedTeacherQRData = barcode
            registerCurrentStudentSelf()
            return
        }

        val currentState = _attendanceState.value
        val currentTime = System.currentTimeMillis()
        
        // منع البصمات المكررة - فحص إذا كان نفس الباركود تم مسحه مؤخراً
        if (lastProcessedBarcode == barcode && (currentTime - lastBarcodeTime) < duplicateTimeout) {
            val timeSinceLastScan = currentTime - lastBarcodeTime
            val timeInSeconds = String.format("%.2f", timeSinceLastScan / 1000.0)
            java.lang.System.out.println("⚠️ تم تجاهل باركود مكرر: $barcode (تم مسحه قبل $timeInSeconds ثانية)")
            return
        }
        
        // تحديث معلومات آخر بصمة
        lastProcessedBarcode = barcode
        lastBarcodeTime = currentTime
        
        // التحقق من عدم تكرار الباركود في القائمة
        if (currentState.scannedCodes.contains(barcode)) {
            java.lang.System.out.println("⚠️ الباركود مكرر: $barcode")
            vibrateAndPlaySoundOnSuccessfulScan() // إشارة صوتية وتهزز حتى عند التكرار
            _attendanceState.value = currentState.copy(
                saveSuccessMessage = "الطالب مسجل مسبقاً"
            )
            return
        }
        
        // البحث عن الطالب بالباركود
        var student = findStudentByBarcode(barcode)
        
        // إذا لم يتم العثور على الطالب وتم تفعيل وضع RFID
        if (student == null && currentState.isRFIDMode) {
            java.lang.System.out.println("🔍 لم يتم العثور على الطالب بالباركود، البحث بـ RFID...")
            student = findStudentByRFID(barcode)
            
            if (student == null) {
                java.lang.System.out.println("❌ لم يتم العثور على الطالب بـ RFID")
                _attendanceState.value = currentState.copy(
                    toastMessage = "❌ لم يتم العثور على الطالب",
                    toastType = com.draretec.colleges.ui.components.ToastType.ERROR
                )
                return
            }
        }
        
        if (student != null) {
            java.lang.System.out.println("📱 تم مسح باركود: $barcode")
            java.lang.System.out.println("🔍 حالة الجلسة النشطة: ${currentState.isSessionActive}")
            java.lang.System.out.println("🔍 حالة الجلسة المنتهية: ${currentState.hasEndedSession}")
            
            // التحقق من أن الطالب من المرحلة الصحيحة (إذا كانت الجلسة مرتبطة بمرحلة معينة)
            if (!isStudentInSessionStage(student)) {
                java.lang.System.out.println("⚠️ الطالب من مرحلة مختلفة: ${student.stageName}")
                _attendanceState.value = currentState.copy(
                    toastMessage = "لا يمكن إضافة طالب من مرحلة مختلفة",
                    toastType = com.draretec.colleges.ui.components.ToastType.ERROR
                )
                return
            }
            
            // إنتاج إشارة صوتية وتهزز عند نجاح المسح
            vibrateAndPlaySoundOnSuccessfulScan()
            
            // منع إضافة الطلاب المكررين
            val existingAttendance = currentState.studentAttendances.find {
                it.student.barcode == student.barcode
            }
            
            if (existingAttendance != null) {
                java.lang.System.out.println("⚠️ الطالب موجود بالفعل في القائمة: ${student.name}")
                // The first feedback call above has already run, so a duplicate detected here
                // vibrates and plays sound twice.
                vibrateAndPlaySoundOnSuccessfulScan() // إشارة صوتية وتهزز إضافي عند التكرار
                _attendanceState.value = currentState.copy(
                    saveSuccessMessage = "الطالب مسجل مسبقاً"
                )
                return
            }
            
            // إضافة الباركود إلى القائمة
            val updatedCodes = currentState.scannedCodes + barcode
                // Records the code and success message at once. The ended-session branch reads the
                // fresh state inside addStudentAfterSessionEnd, and the other branches copy from
                // the current value, so this message is kept.
                _attendanceState.value = currentState.copy(
                scannedCodes = updatedCodes,
                saveSuccessMessage = "تم تسجيل الطالب"
            )
            
            // الحالة الأولى: الجلسة منتهية - إضافة الطالب كمتأخر
            if (currentState.hasEndedSession) {
                java.lang.System.out.println("⏰ جلسة منتهية - إضافة الطالب كمتأخر")
                addStudentAfterSessionEnd(student, updatedCodes, qrData, qrSignature)
                return
            }
            
            // الحالة الثانية: الجلسة نشطة - فحص إذا كان هناك جلسة نشطة فعلاً
            if (currentState.isSessionActive) {
                java.lang.System.out.println("✅ جلسة نشطة عادية - إضافة الطالب للجلسة العادية")
                val newAttendance = StudentAttendance(
                    student = student,
                    isPresent = true,
                    scanTime = Date(),
                    isLate = false,
                    qrData = qrData,
                    qrSignature = qrSignature
                )
                val updatedAttendances = currentState.studentAttendances + newAttendance
                _attendanceState.value = _attendanceState.value.copy(
                    scannedCodes = updatedCodes,
                    studentAttendances = updatedAttendances
                )
                
                // حفظ تلقائي عند إضافة طالب جديد
                autoSaveAttendanceData()
                return
            }
            
            // الحالة الثالثة: لا توجد جلسة - الإضافة العادية للقائمة
            java.lang.System.out.println("📝 لا توجد جلسة - إضافة الطالب للقائمة")
            val newAttendance = StudentAttendance(
                student = student,
                isPresent = true,
                scanTime = Date(),
                isLate = false,
                qrData = qrData,
                qrSignature = qrSignature
            )
            val updatedAttendances = currentState.studentAttendances + newAttendance
            _attendanceState.value = _attendanceState.value.copy(
                scannedCodes = updatedCodes,
                studentAttendances = updatedAttendances
            )
            
            // حفظ تلقائي عند إضافة طالب جديد
            autoSaveAttendanceData()
            
        } else {
            java.lang.System.out.println("❌ لم يتم العثور على الطالب")
            _attendanceState.value = currentState.copy(
                toastMessage = "❌ لم يتم العثور على الطالب",
                toastType = com.draretec.colleges.ui.components.ToastType.ERROR
            )
        }
    }
    
    private fun findStudentByBarcode(barcode: String): Student? {
        return availableStudents.find { it.barcode == barcode }
    }
    
    /**
     * Maps Arabic-Indic and Extended Arabic-Indic digits to ASCII and leaves other characters as
     * they are. For example "١٢٣A" becomes "123A", so cards read with a localized keyboard match
     * the stored RFID values.
     */
    private fun convertArabicToEnglishNumbers(text: String): String {
        val arabicToEnglish = mapOf(
            '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
            '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9',
            '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
            '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9'
        )
        
        return text.map { char ->
            arabicToEnglish[char] ?: char
        }.joinToString("")
    }

    /**
     * Exact string match of the normalised value against each roster student's rfid. Students with
     * a null rfid never match a scanned value. The loop over the first ten stored values only logs
     * them for diagnosis.
     */
    private fun findStudentByRFID(rfid: String): Student? {
        // تحويل الأرقام العربية إلى إنجليزية
        val convertedRFID = convertArabicToEnglishNumbers(rfid)
        
        println("🔍 البحث عن RFID: '$convertedRFID'")
        println("📊 عدد الطلاب المحملين: ${availableStudents.size}")
        
        // التحقق من الطلاب الذين لديهم RFID
        val studentsWithRFID = availableStudents.filter { !it.rfid.isNullOrEmpty() }
        println("📊 عدد الطلاب الذين لديهم RFID: ${studentsWithRFID.size}")
        
        // إذا وجدنا طلاب لديهم RFID، عرض أول 10 قيم
        if (studentsWithRFID.isNotEmpty()) {
            println("📋 أول 10 قيم RFID محملة:")
            studentsWithRFID.take(10).forEachIndexed { index, student ->
                println("  ${index + 1}. ${student.name}: RFID='${student.rfid}'")
            }
        }
        
        val student = availableStudents.find { it.rfid == convertedRFID }
        
        if (student != null) {
            println("✅ تم العثور على الطالب: ${student.name} - RFID: '${student.rfid}'")
        } else {
            println("❌ لم يتم العثور على طالب بـ RFID: '$convertedRFID'")
        }
        
        return student
    }
    
    /**
     * Flips the mode and shows a toast that describes the new state, worked out from the value
     * before the flip.
     */
    fun toggleRFIDMode() {
        val currentState = _attendanceState.value
        _attendanceState.value = currentState.copy(
            isRFIDMode = !currentState.isRFIDMode,
            toastMessage = if (!currentState.isRFIDMode) "تم تفعيل وضع RFID" else "تم تعطيل وضع RFID",
            toastType = com.draretec.colleges.ui.components.ToastType.INFO
        )
    }
    
    fun clearToast() {
        _attendanceState.value = _attendanceState.value.copy(toastMessage = null)
    }

    // التحقق من أن الطالب من المرحلة الصحيحة للجلسة
    private fun isStudentInSessionStage(student: Student): Boolean {
        val expectedStage = sessionStageName ?: return true // إذا لم يتم تحديد المرحلة، السماح بالإضافة
        return student.stageName == expectedStage
    }

    // إنتاج إشارة صوتية وتهزز عند نجاح المسح
    private fun vibrateAndPlaySoundOnSuccessfulScan() {
        try {
            // تهزز جهاز قصير (180 ملي ثانية)
            val vibratorManager = context.getSystemService(android.content.Context.VIBRATOR_MANAGER_SERVICE) as android.os.VibratorManager
            val vibrator = vibratorManager.defaultVibrator
            vibrator.vibrate(android.os.VibrationEffect.createOneShot(180, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
            
            // إشارة صوتية لطيفة (Apple Pay Sound)
            val resourceId = context.resources.getIdentifier("applepay", "raw", context.packageName)
            if (resourceId != 0) {
                val mediaPlayer = android.media.MediaPlayer.create(context, resourceId)
                mediaPlayer?.setOnCompletionListener { it.release() }
                mediaPlayer?.start()
            } else {
                // Fallback إلى الأصوات الافتراضية إذا لم يتم العثور على الملف
                val audioManager = context.getSystemService(android.content.Context.AUDIO_SERVICE) as android.media.AudioManager
                val toneGenerator = android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 80)
                toneGenerator.startTone(android.media.ToneGenerator.TONE_PROP_BEEP, 200)
                viewModelScope.launch {
                    try { delay(250) } finally { toneGenerator.release() }
                }
            }
        } catch (e: Exception) {
            java.lang.System.out.println("❌ فشل في إنتاج الهزاز أو الصوت: ${e.message}")
        }
    }
    
    /**
     * Manual additions skip the 1000 ms window and scannedCodes checks and rely only on the stage
     * check and the attendance-list check. A student with a null barcode adds an empty string to
     * scannedCodes. Ended sessions pass no QR data to the late path. Vibration and sound run after
     * whichever branch is taken.
     */
    fun addStudentManually(student: Student) {
        val currentState = _attendanceState.value
        
        // التحقق من أن الطالب من المرحلة الصحيحة
        if (!isStudentInSessionStage(student)) {
            java.lang.System.out.println("⚠️ الطالب من مرحلة مختلفة: ${student.stageName}")
            _attendanceState.value = currentState.copy(
                errorMessage = "لا يمكن إضافة طالب من مرحلة مختلفة"
            )
            return
        }
        
        // منع إضافة الطلاب المكررين
        val existingAttendance = currentState.studentAttendances.find {
            it.student.barcode == student.barcode
        }
        
        if (existingAttendance != null) {
            java.lang.System.out.println("⚠️ الطالب موجود بالفعل في القائمة: ${student.name}")
            _attendanceState.value = currentState.copy(
                saveSuccessMessage = "الطالب مسجل بالفعل في هذه الجلسة"
            )
            return
        }
        
        val updatedCodes = currentState.scannedCodes + (student.barcode ?: "")
        
        // الحالة الأولى: الجلسة منتهية - إضافة الطالب كمتأخر
        if (currentState.hasEndedSession) {
            java.lang.System.out.println("⏰ جلسة منتهية - إضافة الطالب كمتأخر يدوياً")
            addStudentAfterSessionEnd(student, updatedCodes)
        }
        // الحالة الثانية: الجلسة نشطة - فحص إذا كان هناك جلسة نشطة فعلاً
        else if (currentState.isSessionActive) {
            java.lang.System.out.println("✅ جلسة نشطة عادية - إضافة الطالب للجلسة العادية يدوياً")
            val newAttendance = StudentAttendance(
                student = student,
                isPresent = true, // جميع الطلاب المضافين هم حاضرون
                scanTime = Date(),
                isLate = false
            )
            val updatedAttendances = currentState.studentAttendances + newAttendance
            _attendanceState.value = currentState.copy(
                scannedCodes = updatedCodes,
                studentAttendances = updatedAttendances,
                saveSuccessMessage = "تم إضافة الطالب: ${student.name}"
            )
            
            // حفظ تلقائي عند إضافة طالب جديد
            autoSaveAttendanceData()
        }
        // الحالة الثالثة: لا توجد جلسة - الإضافة العادية للقائمة
        else {
            java.lang.System.out.println("📝 لا توجد جلسة - إضافة الطالب للقائمة يدوياً")
            val newAttendance = StudentAttendance(
                student = student,
                isPresent = true, // جميع الطلاب المضافين هم حاضرون
                scanTime = Date(),
                isLate = false
            )
            val updatedAttendances = currentState.studentAttendances + newAttendance
            _attendanceState.value = currentState.copy(
                scannedCodes = updatedCodes,
                studentAttendances = updatedAttendances,
                saveSuccessMessage = "تم إضافة الطالب: ${student.name}"
            )
            
            // حفظ تلقائي عند إضافة طالب جديد
            autoSaveAttendanceData()
        }
        
        // إنتاج إشارة صوتية وتهزز عند نجاح إضافة الطالب
        vibrateAndPlaySoundOnSuccessfulScan()
        
        java.lang.System.out.println("✅ تم إضافة الطالب يدوياً: ${student.name}")
    }
    
    /**
     * Stores a student as late once the session has ended. A student already present as a non-late
     * entry is refused. Otherwise memory is updated first and addLateStudent runs in a coroutine.
     * A repository failure is only logged, and the in-memory entry stays.
     */
    private fun addStudentAfterSessionEnd(student: Student, newScannedCodes: List<String>, qrData: String? = null, qrSignature: String? = null) {
        java.lang.System.out.println("🔄 محاولة إضافة طالب متأخر: ${student.name}")
        
        // فحص إذا كان الطالب موجود بالفعل في الجلسة الأولى
        if (isStudentAlreadyInFirstSession(student)) {
            java.lang.System.out.println("⚠️ الطالب موجود بالفعل في الجلسة الأولى: ${student.name}")
            _attendanceState.value = _attendanceState.value.copy(
                saveSuccessMessage = "الطالب موجود بالفعل في الجلسة الأولى"
            )
            return
        }
        
        // جلسة منتهية - حفظ مباشر للمتأخرين
        val newAttendance = StudentAttendance(
            student = student,
            isPresent = true,
            scanTime = Date(),
            isLate = true, // مهم: تحديد الطالب كمتأخر
            isExpelled = false,
            qrData = qrData,
            qrSignature = qrSignature
        )
        
        val currentState = _attendanceState.value
        val updatedAttendances = currentState.studentAttendances + newAttendance
        
        // تحديث الحالة في الذاكرة
        _attendanceState.value = currentState.copy(
            scannedCodes = newScannedCodes,
            studentAttendances = updatedAttendances,
            saveSuccessMessage = "تم إضافة الطالب بعد انتهاء الجلسة"
        )
        
        // حفظ مباشر للمتأخرين
        viewModelScope.launch {
            try {
                // If the schedule item was cleared meanwhile, nothing is written, though the entry
                // remains in memory.
                val scheduleItem = currentScheduleItem ?: return@launch
                
                // حفظ مباشر في الملف وقاعدة البيانات كمتأخر
                attendanceRepository.addLateStudent(scheduleItem, newAttendance)
                
                java.lang.System.out.println("✅ تم إضافة الطالب المتأخر بنجاح: ${student.name}")
                
            } catch (e: Exception) {
                java.lang.System.out.println("❌ فشل في إضافة الطالب المتأخر: ${e.message}")
            }
        }
    }
    
    /**
     * Whole minutes from session end to scan, truncated toward zero. For example, end 10:00:00 and
     * scan 10:02:59 give 179000 ms / 60000 = 2. A scan before the end gives a negative or zero
     * result.
     */
    private fun calculateDelayMinutes(sessionEndTime: Date, scanTime: Date): Int {
        val diffInMillis = scanTime.time - sessionEndTime.time
        return (diffInMillis / (1000 * 60)).toInt() // تحويل إلى دقائق
    }
    
    /**
     * Only non-late entries count, so a student already stored as late does not block this check.
     */
    private fun isStudentAlreadyInFirstSession(student: Student): Boolean {
        val currentState = _attendanceState.value
        // فحص إذا كان الطالب موجود كحاضر (ليس متأخر) في الجلسة الأولى
        return currentState.studentAttendances.any { 
            it.student.barcode == student.barcode && !it.isLate 
        }
    }
    
    /**
     * Saves only present entries, from a snapshot taken at call time. It needs an active or
     * latecomer session and at least one present student. The save runs on Dispatchers.IO. After a
     * successful save, the active session state is re-saved on the main thread only if the session
     * is active both in the snapshot and now, so a session ended meanwhile is not marked active
     * again.
     */
    private fun autoSaveAttendanceData() {
        val currentState = _attendanceState.value
        
        // حفظ فقط إذا كانت الجلسة نشطة أو هناك متأخرين
        if (!currentState.isSessionActive && !currentState.isLatecomersSession) {
            return
        }
        
        // حفظ فقط عند وجود طلاب حاضرين
        val presentStudents = currentState.studentAttendances.filter { it.isPresent }
        
        if (presentStudents.isNotEmpty()) {
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        val scheduleItem = currentScheduleItem ?: return@launch
                        val saved = attendanceRepository.saveAttendanceData(scheduleItem, presentStudents)
                        
                        if (saved) {
                            java.lang.System.out.println("✅ تم حفظ البيانات تلقائياً - عدد الطلاب: ${presentStudents.size}")
                            
                            // Update session state only if active
                            if (currentState.isSessionActive) {
                                withContext(Dispatchers.Main) {
                                    if (_attendanceState.value.isSessionActive) {
                                        attendanceRepository.saveSessionState(scheduleItem.id, true, currentState.sessionStartTime, null, false)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        java.lang.System.out.println("❌ فشل في الحفظ التلقائي: ${e.message}")
                    }
                }
        }
    }
    
    /**
     * The snapshot is taken before the coroutine, so the end-time clear below depends on whether
     * the session had ended before this call. When another schedule has an active session nothing
     * changes apart from the error. The in-memory flags are set first, so saveSessionState, QR
     * rotation and the reload all see the new session.
     */
    fun startAttendanceSession() {
        val currentState = _attendanceState.value
        
        viewModelScope.launch {
            // فحص إذا كان هناك جلسة نشطة أخرى
            val hasOtherActiveSessions = checkForOtherActiveSessions()
            
            if (hasOtherActiveSessions) {
                java.lang.System.out.println("❌ لا يمكن بدء جلسة جديدة - توجد جلسة نشطة أخرى")
                _attendanceState.value = _attendanceState.value.copy(
                    errorMessage = "لا يمكن بدء جلسة جديدة - توجد جلسة نشطة أخرى. يرجى إنهاء الجلسة النشطة أولاً."
                )
                return@launch
            }
            
            val now = Date()
            
            _attendanceState.value = _attendanceState.value.copy(
                isSessionActive = true,
                hasEndedSession = false,
                sessionStartTime = now
            )
            
            if (_attendanceState.value.isDynamicQREnabled) {
                startQRRotation()
            }
            
            // مسح وقت انتهاء الجلسة السابق عند بدء جلسة جديدة
            if (!currentState.hasEndedSession) {
                clearSessionEndTime()
            }
            
            // حفظ حالة الجلسة
            saveSessionState()
            
            // جدولة تذكير بالجلسة النشطة
            ActiveSessionReminderWorker.schedule(context)
            
            // إعادة تحميل بيانات الحضور من قاعدة البيانات بعد بدء الجلسة الجديدة
            loadAttendanceFromDatabase()
            
            // تحديث البيانات من الـ API في الخلفية
            refreshSchedule()
            
            java.lang.System.out.println("✅ تم بدء جلسة الحضور بنجاح")
        }
    }
    
    fun endAttendanceSession() {
        // Prevent double-tap / re-execution
        if (isEndingSession) {
            println("⏸️ إنهاء الجلسة قيد التنفيذ - سيتم تجاهل النقر المتكرر")
            return
        }
        isEndingSession = true
        
        val currentState = _attendanceState.value
        
        // Early return if session is not active (already ended)
        if (!currentState.isSessionActive) {
            isEndingSession = false
            return
        }
        
        val now = Date()
        
        // حفظ البيانات فوراً قبل إغلاق الجلسة في الذاكرة
        autoSaveAttendanceData()
        
        // إضافة ملاحظة بنهاية الجلسة في SQLite
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val scheduleItem = currentScheduleItem ?: return@launch
                if (!attendanceRepository.hasEndedSession(scheduleItem.id)) {
                    attendanceRepository.addSessionEndNote(scheduleItem.id, now)
                }
            } catch (e: Exception) {
                println("❌ فشل في إضافة ملاحظة انتهاء الجلسة: ${e.message}")
            }
        }

        // حفظ حالة انتهاء الجلسة في SQLite
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val scheduleItem = currentScheduleItem ?: return@launch
                attendanceRepository.endSession(scheduleItem.id, now)
                // إلغاء جدولة التذكير بعد نجاح إنهاء الجلسة
                ActiveSessionReminderWorker.cancel(context)
            } catch (e: Exception) {
                println("❌ فشل في إنهاء الجلسة في SQLite: ${e.message}")
            } finally {
                isEndingSession = false
            }
        }
        
        // تحديث حالة الجلسة في الذاكرة فوراً
        _attendanceState.value = currentState.copy(
            isSessionActive = false,
            hasEndedSession = true,
            sessionEndTime = now,
            saveSuccessMessage = "تم إنهاء جلسة الحضور بنجاح"
        )
        
        // حفظ وقت انتهاء الجلسة
        saveSessionEndTime(now)
        
        // مسح حالة الجلسة
        clearSessionState()
        
        // تحديث البيانات من الـ API
        refreshSchedule()
        
        // نسخ احتياطي للجلسات المحلية إلى السيرفر
        viewModelScope.launch {
            println("📤 بدء النسخ الاحتياطي التلقائي بعد إنهاء الجلسة...")
            uploadManager.backupLocalSessionsToServer()
        }
        
        stopQRRotation()
        
        java.lang.System.out.println("✅ تم إنهاء جلسة الحضور بنجاح")
    }
    
    /**
     * Unlike the autosave, this saves every entry, absent ones included, and reports present and
     * absent counts. An empty list is refused with an error. Exceptions are turned into a
     * user-facing text by networkUtils.
     */
    fun saveAttendanceData() {
        viewModelScope.launch {
            try {
                val scheduleItem = currentScheduleItem ?: return@launch
                val currentState = _attendanceState.value
                val attendanceList = currentState.studentAttendances
                
                if (attendanceList.isEmpty()) {
                    _attendanceState.value = currentState.copy(
                        errorMessage = "لا توجد بيانات حضور للحفظ"
                    )
                    return@launch
                }
                
                // حفظ بيانات الحضور
                val saveSuccess = attendanceRepository.saveAttendanceData(scheduleItem, attendanceList)
                
                if (saveSuccess) {
                    // حساب إحصائيات محدثة
                    val presentCount = attendanceList.count { it.isPresent }
                    val absentCount = attendanceList.count { !it.isPresent }
                    
                    _attendanceState.value = _attendanceState.value.copy(
                        saveSuccessMessage = "تم حفظ بيانات الحضور بنجاح!\nالحاضرون: $presentCount\nالمغيبون: $absentCount",
                        fileSaved = true
                    )
                } else {
                    _attendanceState.value = _attendanceState.value.copy(
                        errorMessage = "فشل في حفظ بيانات الحضور"
                    )
                }
            } catch (e: Exception) {
                _attendanceState.value = _attendanceState.value.copy(
                    errorMessage = networkUtils.getUserFriendlyErrorMessage(e)
                )
            }
        }
    }
    
    fun clearError() {
        _attendanceState.value = _attendanceState.value.copy(errorMessage = null)
    }
    
    fun clearSuccessMessage() {
        _attendanceState.value = _attendanceState.value.copy(saveSuccessMessage = null)
    }
    
    fun clearFileSaved() {
        _attendanceState.value = _attendanceState.value.copy(fileSaved = false)
    }
    
    /**
     * Empties both lists and writes an empty list to the repository for the current item.
     */
    fun clearAllStudents() {
        val currentState = _attendanceState.value
        _attendanceState.value = currentState.copy(
            scannedCodes = emptyList(),
            studentAttendances = emptyList()
        )
        // حفظ تلقائي عند تعديل البيانات
        if (currentScheduleItem != null) {
            viewModelScope.launch {
                attendanceRepository.saveAttendanceData(currentScheduleItem!!, emptyList())
            }
        }
    }
    
    // تحديد حالة الطالب (حاضر / غائب / متأخر) من قائمة الحضور
    fun markAttendance(studentId: String, scheduleId: String, present: Boolean, attendanceDate: Date?, late: Boolean = false) {
        val updatedAttendances = _attendanceState.value.studentAttendances.map {
            if (it.student.id == studentId) it.copy(isPresent = present, isLate = present && late, scanTime = attendanceDate ?: it.scanTime) else it
        }
        _attendanceState.value = _attendanceState.value.copy(studentAttendances = updatedAttendances)
        val scheduleItem = currentScheduleItem?.takeIf { it.id == scheduleId } ?: return
        viewModelScope.launch { attendanceRepository.saveAttendanceData(scheduleItem, updatedAttendances) }
    }

    /**
     * Toggles presence instead of removing the entry, so calling it twice restores the student.
     * scannedCodes is untouched, so rescanning the student reports them as already registered.
     */
    fun removeStudent(student: Student) {
        val currentState = _attendanceState.value
        val updatedAttendances = currentState.studentAttendances.map {
            if (it.student.barcode == student.barcode) it.copy(isPresent = !it.isPresent) else it
        }
        _attendanceState.value = currentState.copy(
            studentAttendances = updatedAttendances
        )
        // حفظ تلقائي عند تعديل البيانات
        if (currentScheduleItem != null) {
            viewModelScope.launch {
                attendanceRepository.saveAttendanceData(currentScheduleItem!!, updatedAttendances)
            }
        }
    }
    
    /**
     * Toggles the expelled flag for entries with the same barcode and saves the whole list.
     */
    fun expelStudent(student: Student) {
        val currentState = _attendanceState.value
        val updatedAttendances = currentState.studentAttendances.map {
            if (it.student.barcode == student.barcode) it.copy(isExpelled = !it.isExpelled) else it
        }
        _attendanceState.value = currentState.copy(
            studentAttendances = updatedAttendances
        )
        // حفظ تلقائي عند تعديل البيانات
        if (currentScheduleItem != null) {
            viewModelScope.launch {
                attendanceRepository.saveAttendanceData(currentScheduleItem!!, updatedAttendances)
            }
        }
    }
    
    /**
     * Toggles the uniform-violation flag for entries with the same barcode and saves the whole
     * list.
     */
    fun markUniformViolation(student: Student) {
        val currentState = _attendanceState.value
        val updatedAttendances = currentState.studentAttendances.map {
            if (it.student.barcode == student.barcode) it.copy(isAgainstUniform = !it.isAgainstUniform) else it
        }
        _attendanceState.value = currentState.copy(
            studentAttendances = updatedAttendances
        )
        // حفظ تلقائي عند تعديل البيانات
        if (currentScheduleItem != null) {
            viewModelScope.launch {
                attendanceRepository.saveAttendanceData(currentScheduleItem!!, updatedAttendances)
            }
        }
    }
    
    /**
     * Persists flags, start and end times from the current state. Repository calls here are not
     * suspending and run on the caller's thread.
     */
    private fun saveSessionState() {
        val currentState = _attendanceState.value
        val scheduleItem = currentScheduleItem ?: return
        
        attendanceRepository.saveSessionState(
            scheduleItem.id,
            currentState.isSessionActive,
            currentState.sessionStartTime,
            currentState.sessionEndTime,
            currentState.hasEndedSession
        )
    }
    
    private fun clearSessionState() {
        val scheduleItem = currentScheduleItem ?: return
        attendanceRepository.clearSessionState(scheduleItem.id)
    }
    
    private fun saveSessionEndTime(endTime: Date) {
        val scheduleItem = currentScheduleItem ?: return
        attendanceRepository.saveSessionEndTime(scheduleItem.id, endTime)
    }
    
    /**
     * A null result leaves any end time already in memory unchanged.
     */
    private fun loadSessionEndTime() {
        val scheduleItem = currentScheduleItem ?: return
        val endTime = attendanceRepository.loadSessionEndTime(scheduleItem.id)
        if (endTime != null) {
            _attendanceState.value = _attendanceState.value.copy(sessionEndTime = endTime)
        }
    }
    
    private fun clearSessionEndTime() {
        val scheduleItem = currentScheduleItem ?: return
        attendanceRepository.clearSessionEndTime(scheduleItem.id)
    }
    
    /**
     * Overlaps with loadSessionState but sets only hasEndedSession, not isSessionActive. It fills
     * in a missing end time the same way, then reloads the list when the session is either ended
     * or active.
     */
    private fun checkForEndedSessionAndLoadAttendance() {
        val scheduleItem = currentScheduleItem ?: return
        
        viewModelScope.launch {
            try {
                val hasEndedSession = attendanceRepository.hasEndedSession(scheduleItem.id)
                
                // التحقق من وجود جلسة نشطة أيضاً
                val hasActiveSession = attendanceRepository.hasActiveSession(scheduleItem.id)
                
                // تحديث حالة الجلسة أولاً
                _attendanceState.value = _attendanceState.value.copy(hasEndedSession = hasEndedSession)
                
                // تحميل وقت انتهاء الجلسة من SharedPreferences أولاً
                if (hasEndedSession && _attendanceState.value.sessionEndTime == null) {
                    loadSessionEndTime()
                    if (_attendanceState.value.sessionEndTime != null) {
                        java.lang.System.out.println("📱 تم تحميل وقت انتهاء الجلسة من SharedPreferences")
                    } else {
                        // محاولة استخراج وقت الانتهاء من قاعدة البيانات
                        val extractedEndTime = extractSessionEndTimeFromDatabase()
                        if (extractedEndTime != null) {
                            _attendanceState.value = _attendanceState.value.copy(
                                sessionEndTime = extractedEndTime
                            )
                            java.lang.System.out.println("📄 تم تحميل وقت انتهاء الجلسة من SQLite")
                        }
                    }
                }
                
                // إعادة تحميل بيانات الحضور إذا كانت الجلسة منتهية أو نشطة
                if (hasEndedSession || hasActiveSession) {
                    java.lang.System.out.println("📄 تحميل بيانات الحضور من SQLite - الجلسة منتهية: $hasEndedSession, نشطة: $hasActiveSession")
                    loadAttendanceFromDatabase()
                }
            } catch (e: Exception) {
                java.lang.System.out.println("❌ فشل في التحقق من وجود جلسة منتهية: ${e.message}")
            }
        }
    }
    
    /**
     * Returns the stored end time only when the repository holds a non-empty attendance list for
     * this item; otherwise, or on error, it returns null.
     */
    private suspend fun extractSessionEndTimeFromDatabase(): Date? {
        val scheduleItem = currentScheduleItem ?: return null
        
        return try {
            // التحقق من وجود بيانات حضور في SQLite
            val students = attendanceRepository.getAttendanceData(scheduleItem.id)
            if (students != null && students.isNotEmpty()) {
                // تحميل وقت انتهاء الجلسة المحفوظ
                val loadedTime = attendanceRepository.loadSessionEndTime(scheduleItem.id)
                loadedTime
            } else {
                null
            }
        } catch (e: Exception) {
            java.lang.System.out.println("❌ فشل في استخراج وقت انتهاء الجلسة من SQLite: ${e.message}")
            null
        }
    }
    
    /**
     * Replaces the in-memory list with the stored one and rebuilds scannedCodes from the students'
     * barcodes, dropping null or empty ones. Card values recorded by RFID scans are therefore
     * replaced by barcodes. A null result leaves the state unchanged.
     */
    private fun loadAttendanceFromDatabase() {
        val scheduleItem = currentScheduleItem ?: return
        viewModelScope.launch {
            try {
                val students = attendanceRepository.getAttendanceData(scheduleItem.id)
                
                if (students != null) {
                    java.lang.System.out.println("📄 تم تحميل ${students.size} طالب من SQLite")
                    
                    // تحديث حالة الواجهة بالطلاب المحملين
                    _attendanceState.value = _attendanceState.value.copy(
                        studentAttendances = students
                    )
                    
                    val scannedCodes = students.map { it.student.barcode ?: "" }
                        .filter { it.isNotEmpty() }
                    _attendanceState.value = _attendanceState.value.copy(
                        scannedCodes = scannedCodes
                    )
                    
                    java.lang.System.out.println("📄 تم تحميل ${students.size} طالب من SQLite")
                } else {
                    java.lang.System.out.println("❌ لم يتم العثور على بيانات الحضور في SQLite")
                }
            } catch (e: Exception) {
                java.lang.System.out.println("❌ فشل في تحميل بيانات الحضور من SQLite: ${e.message}")
            }
        }
    }
    
    /**
     * Refresh failures are only logged and never reach the UI state.
     */
    private fun refreshSchedule() {
        viewModelScope.launch {
            try {
                scheduleRepository.refreshSchedule()
            } catch (e: Exception) {
                java.lang.System.out.println("❌ فشل في تحديث الجدول: ${e.message}")
            }
        }
    }
    
    /**
     * Looks for other active sessions through .txt files in the app's external Attendance folder.
     * Each file name without its extension is taken as a schedule id and checked with
     * hasActiveSession, skipping the current id. The first active one returns true. A missing
     * folder, no current item or any exception returns false.
     */
    private suspend fun checkForOtherActiveSessions(): Boolean {
        return try {
            val currentCourseId = currentScheduleItem?.id ?: return false
            
            // البحث في ملفات مجلد Attendance عن جلسات نشطة لمحاضرات أخرى
            val sessionsDir = java.io.File(context.getExternalFilesDir(null), "Attendance")
            if (!sessionsDir.exists()) {
                false
            } else {
                val sessionFiles = sessionsDir.listFiles { file ->
                    file.name.endsWith(".txt")
                } ?: emptyArray()
                
                var hasOtherActiveSession = false
                
                for (file in sessionFiles) {
                    val courseId = file.nameWithoutExtension
                    if (courseId != currentCourseId) {
                        // فحص إذا كانت هذه الجلسة نشطة
                        val isActive = attendanceRepository.hasActiveSession(courseId)
                        
                        if (isActive) {
                            hasOtherActiveSession = true
                            java.lang.System.out.println("⚠️ تم العثور على جلسة نشطة في المحاضرة: $courseId")
                            break
                        }
                    }
                }
                
                hasOtherActiveSession
            }
        } catch (e: Exception) {
            java.lang.System.out.println("❌ خطأ في فحص الجلسات النشطة الأخرى: ${e.message}")
            false
        }
    }

    /**
     * Writes the report to a caller-chosen document URI on Dispatchers.IO, and use closes the
     * stream. If openOutputStream returns null, no message is set. A missing schedule item also
     * returns silently, though isExporting is still reset in finally. Exceptions surface with
     * their message text.
     */
    fun exportAttendanceToExcel(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            _isExporting.value = true
            try {
                val scheduleItem = currentScheduleItem ?: return@launch
                val currentState = _attendanceState.value
                val students = currentState.studentAttendances
                
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    val success = excelExportManager.generateAttendanceReport(
                        scheduleItem,
                        students,
                        outputStream
                    )
                    
                    if (success) {
                        _attendanceState.value = _attendanceState.value.copy(
                            saveSuccessMessage = "تم تصدير ملف Excel بنجاح"
                        )
                    } else {
                        _attendanceState.value = _attendanceState.value.copy(
                            errorMessage = "فشل في تصدير ملف Excel"
                        )
                    }
                }
            } catch (e: Exception) {
                println("Export Error: ${e.message}")
                _attendanceState.value = _attendanceState.value.copy(
                    errorMessage = "خطأ أثناء التصدير: ${e.message}"
                )
            } finally {
                _isExporting.value = false
            }
        }
    }
}
