/*
 * Handles a student's attendance scan. A scanned QR string must carry the enc_v1: prefix; the rest
 * is decrypted with AESUtils and split on semicolons into a 5-, 10- or 11-field payload. The
 * payload is checked against an MD5 signature salted with a server-provided value. Its timestamp
 * must fall within one rotation interval of SecureTimeManager's time, and the system clock must
 * not be flagged as manipulated. A passing scan is merged into a cached or stub ScheduleItem and
 * saved as a StudentAttendance entry through AttendanceRepository. Results reach the UI through a
 * StateFlow of StudentScannerState and a one-shot SharedFlow of ScannerEvent.
 */
package com.draretec.colleges.ui.viewmodels

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.manager.SecureTimeManager
import com.draretec.colleges.data.models.FilterOptionsResponse
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.data.repository.AttendanceRepository
import com.draretec.colleges.data.repository.ScheduleRepository
import com.draretec.colleges.ui.components.ToastType
import com.draretec.colleges.data.models.ProfileData
import com.draretec.colleges.utils.AESUtils
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Shared state is the mutable salt and rotationInterval, loaded once in init, plus the _uiState
 * flow that every public method copies and replaces.
 */
@HiltViewModel
class StudentScannerViewModel
@Inject
constructor(
        private val attendanceRepository: AttendanceRepository,
        private val scheduleRepository: ScheduleRepository,
        private val preferencesManager: PreferencesManager,
        @ApplicationContext private val context: Context,
        val secureTimeManager: SecureTimeManager
) : ViewModel() {

    // Every update is copy-and-replace on the current value, so fields not named in a copy keep
    // their last value.
    private val _uiState = MutableStateFlow(StudentScannerState())
    val uiState: StateFlow<StudentScannerState> = _uiState.asStateFlow()

    // Dynamic QR Config
    private var salt = "YOUR_QR_SALT"
    // Rotation interval in seconds; it sets the allowed clock difference in handleQRScanned, and
    // it only changes when the init config fetch succeeds.
    private var rotationInterval = 7

    // One-time UI signals, separate from the persistent toast fields in uiState: ShowToast carries
    // text and styling, and Success marks a saved attendance.
    sealed class ScannerEvent {
        data class ShowToast(val message: String, val type: ToastType) : ScannerEvent()
        object Success : ScannerEvent()
    }

    // The flow has no replay, so an event emitted while no collector is active is not delivered
    // later.
    private val _events = MutableSharedFlow<ScannerEvent>()
    val events = _events.asSharedFlow()

    // History loading starts in its own coroutine, while the config load waits for the time
    // anchors so secure time is ready before any expiry check.
    init {
        loadScanHistory()
        // Load Config
        viewModelScope.launch {
            // Load time anchors first
            secureTimeManager.loadAnchors()

            // When offline, the default salt and rotation interval stay in place, and scans are
            // validated against them.
            if (!isNetworkAvailable()) {
                Log.d("StudentScanner", "Offline: Skipping getQRConfig in init")
                return@launch
            }
            // A null config leaves both defaults untouched; only a non-null response replaces salt
            // and rotationInterval.
            val config = attendanceRepository.getQRConfig()
            if (config != null) {
                salt = config.salt
                rotationInterval = config.rotation_interval_seconds
            }
        }
    }

    // Returns true only when the active network reports a Wi-Fi, cellular or Ethernet transport;
    // no active network gives null capabilities, and every comparison then yields false.
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ==
                        true
    }

    // Clears only the persistent message, so toastType keeps its previous value until the next
    // showToast.
    fun clearToast() {
        _uiState.value = _uiState.value.copy(toastMessage = null)
    }

    // Writes the toast into uiState for state-driven UI and also emits a ShowToast event; a screen
    // that reads both will see the same message twice.
    fun showToast(message: String, type: ToastType = ToastType.INFO) {
        _uiState.value = _uiState.value.copy(toastMessage = message, toastType = type)
        // Emit event for one-time consumption
        viewModelScope.launch { _events.emit(ScannerEvent.ShowToast(message, type)) }
    }

    // Validates a scanned QR string in a fixed order: prefix, decryption, field layout, signature,
    // clock manipulation, then freshness. Only after every check passes does it hand over to
    // performSelfRegistration, and each failure shows an error toast and stops.
    fun handleQRScanned(content: String) {
        // Scans that arrive while a previous scan is still being processed are ignored.
        if (_uiState.value.isLoading) return

        viewModelScope.launch {
            // The loading flag is set inside the coroutine, and the finally block clears it on
            // every exit path, including the early return@launch after each failed check.
            _uiState.value = _uiState.value.copy(isLoading = true)
            Log.d("StudentScanner", "Processing QR: $content")

            try {
                // Strict Encryption Check
                if (!content.startsWith("enc_v1:")) {
                    // Content without the enc_v1: prefix is rejected before any decryption is
                    // attempted.
                    showToast(
                            "هذا الباركود غير صالح أو قد يكون صادراً من نسخة قديمة، يرجى الطلب من الأستاذ تحديث تطبيق الحضور",
                            ToastType.ERROR
                    )
                    return@launch
                }

                // Decrypt
                val encryptedPart = content.removePrefix("enc_v1:")
                // A null result means decryption failed; it is handled right below as a distinct
                // error toast.
                val decrypted = AESUtils.decrypt(encryptedPart)

                // The decrypted text must start with college_qr and have exactly 5, exactly 10 or
                // at least 11 fields; any other count is rejected as invalid. For example, 12
                // fields take the 11-field branch, and the extra field is ignored.
                if (decrypted == null) {
                    Log.e("StudentScanner", "Decryption failed")
                    showToast("فشل في فك تشفير الباركود", ToastType.ERROR)
                    return@launch
                }

                Log.d("StudentScanner", "Decrypted QR successfully")
                // Handle New or Legacy Decrypted Format
                // 11 parts:
                // college_qr;{id};{rawTime};{courseTitle};{departmentName};{courseCode};{departmentId};{stageId};{courseId};{sectionNames};{signature}
                // 10 parts: same without {sectionNames}
                // Legacy: college_qr;{id};{rawTime};{courseTitle};{signature}

                val parts = decrypted.split(";")
                var id: String
                var timestamp: Long
                var courseTitle: String
                var departmentName: String
                var courseCode: String
                var departmentId: String
                var stageId: String
                var courseId: String
                var sectionNames: String
                var signature: String

                // In every branch, a non-numeric time field falls back to the current secure time.
                // The payload rebuilt below then holds that number, not the original text, so the
                // signature check compares against the substituted value.
                if (parts.size >= 11 && parts[0] == "college_qr") {
                    id = parts[1]
                    timestamp = parts[2].toLongOrNull() ?: secureTimeManager.getSecureDate().time
                    courseTitle = parts[3]
                    departmentName = parts[4]
                    courseCode = parts[5]
                    departmentId = parts[6]
                    stageId = parts[7]
                    courseId = parts[8]
                    sectionNames = parts[9]
                    signature = parts[10]
                } else if (parts.size == 10 && parts[0] == "college_qr") {
                    id = parts[1]
                    timestamp = parts[2].toLongOrNull() ?: secureTimeManager.getSecureDate().time
                    courseTitle = parts[3]
                    departmentName = parts[4]
                    courseCode = parts[5]
                    departmentId = parts[6]
                    stageId = parts[7]
                    courseId = parts[8]
                    sectionNames = ""
                    signature = parts[9]
                } else if (parts.size == 5 && parts[0] == "college_qr") {
                    id = parts[1]
                    timestamp = parts[2].toLongOrNull() ?: secureTimeManager.getSecureDate().time
                    courseTitle = parts[3]
                    signature = parts[4]
                    // Defaults for legacy
                    departmentName = "UNKNOWN"
                    courseCode = "UNKNOWN"
                    departmentId = ""
                    stageId = ""
                    courseId = ""
                    sectionNames = ""
                } else {
                    // Covers counts such as 4 or 6 to 9 fields, as well as a first field other
                    // than college_qr.
                    Log.e("StudentScanner", "Invalid Format: ${parts.size} parts")
                    showToast("الباركود غير صالح", ToastType.ERROR)
                    return@launch
                }

                // Construct Payload
                val payload =
                        if (parts.size >= 11) {
                            "college_qr;$id;$timestamp;$courseTitle;$departmentName;$courseCode;$departmentId;$stageId;$courseId;$sectionNames"
                        } else if (parts.size == 10) {
                            "college_qr;$id;$timestamp;$courseTitle;$departmentName;$courseCode;$departmentId;$stageId;$courseId"
                        } else {
                            "college_qr;$id;$timestamp;$courseTitle"
                        }

                // When online, the salt is fetched again for each scan, and this fetched value is
                // used only for this scan and is not stored in the salt field. A null config, or
                // no network, uses the stored salt.
                val activeSalt =
                        if (!isNetworkAvailable()) {
                            salt
                        } else {
                            val config = attendanceRepository.getQRConfig()
                            config?.salt
                                    ?: salt // use fetched or fallback
                        }

                // The signature must equal the lowercase hex MD5 of the rebuilt payload, without
                // the signature field, followed directly by the salt, with no separator.
                if (signature != md5(payload + activeSalt)) {
                    Log.e("StudentScanner", "Signature Mismatch!")
                    showToast("الباركود غير صالح (توقيع خاطئ)", ToastType.ERROR)
                    return@launch
                }

                // Expiry Check with Secure Time
                // Normalize timestamp: If it looks like seconds, convert to ms
                val finalQrTime =
                        if (timestamp < 100000000000L) timestamp * 1000 else timestamp

                // Before this point, timestamps below 100000000000 are treated as seconds and
                // multiplied by 1000. For example, 1700000000 becomes 1700000000000 ms, while a
                // 13-digit millisecond value passes through unchanged.
                val secureTime = secureTimeManager.getSecureDate()
                val trueNow = secureTime.time

                // A positive diff means the QR was generated before the secure now; a negative
                // diff means it claims a future time.
                val diff = trueNow - finalQrTime

                Log.d(
                        "StudentScanner",
                        "Secure Time Check: FinalNow=$trueNow, QR=$finalQrTime, Diff=$diff"
                )

                // Check for Manipulation
                if (secureTimeManager.isSystemClockManipulated()) {
                    Log.e(
                            "StudentScanner",
                            "System Clock Manipulation Detected!"
                    )
                    showToast("يرجى ضبط وقت الهاتف على الوضع التلقائي", ToastType.ERROR)
                    return@launch
                }

                // Tolerance: one rotation interval in either direction
                val maxDiff = rotationInterval * 1000L
                // The check is symmetric. With the interval at 7 seconds, maxDiff is 7000 ms, so a
                // diff of -3000 or 6999 passes, while 7001 or -9000 is rejected as expired.
                if (abs(diff) > maxDiff
                ) {
                    Log.e("StudentScanner", "Expired! Diff > $maxDiff (Secure)")
                    showToast("انتهت صلاحية هذا الباركود، يرجى الاستمرار بتصوير الشاشة لاحتساب الحضور", ToastType.ERROR)
                    return@launch
                }

                // Student Self-Register
                performSelfRegistration(
                        id,
                        courseTitle,
                        departmentName,
                        courseCode,
                        departmentId,
                        stageId,
                        courseId,
                        sectionNames,
                        content,
                        payload,
                        signature
                )
            } catch (e: Exception) {
                // Any exception thrown here, including one from registration, becomes an error
                // toast that includes the exception message.
                Log.e("StudentScanner", "Exception: ${e.message}")
                showToast("خطأ في معالجة الباركود: ${e.message}", ToastType.ERROR)
            } finally {
                // This runs even after the early returns inside try, so isLoading never stays true
                // after a scan.
                _uiState.value = _uiState.value.copy(isLoading = false)
            }
        }
    }

    // Each digest byte is formatted as two lowercase hex digits; negative bytes format as their
    // unsigned value, for example -1 as ff, so the result is always 32 characters.
    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        return md.digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    // Builds and saves one attendance entry for the locally cached student. It reuses the schedule
    // entry whose id matches the QR's schedule id, filling its missing fields from the QR, or
    // builds a stub when no entry matches. It then signs the entry with the student's barcode and,
    // on success, updates uiState, emits events and reloads history.
    private suspend fun performSelfRegistration(
            scheduleId: String,
            courseTitle: String,
            departmentName: String,
            courseCode: String,
            departmentId: String,
            stageId: String,
            courseId: String,
            sectionNames: String,
            rawEncryptedQr: String? = null,
            qrData: String? = null,
            qrSignature: String? = null
    ) {
        // 1. Get Student Barcode from Local Profile
        val profileData = preferencesManager.getCachedProfileData()

        // Extract barcode and convert to Student model
        val studentBarcode = profileData?.barcode
        // Both the barcode and the converted student come from the same cached profile; a missing
        // profile makes both null.
        val student = profileData?.let { it.toStudent() }

        // Without a cached profile or barcode, nothing is saved and the user is told to sign in
        // again.
        if (studentBarcode == null || student == null) {
            showToast("لم يتم العثور على بياناتك. يرجى إعادة تسجيل الدخول.", ToastType.ERROR)
            return
        }

        // 2. Get or Create Schedule Item
        val scheduleResult = scheduleRepository.getSchedule()
        // A failed schedule result, null data, or no matching id all lead to the stub branch
        // below.
        val existingSchedule = scheduleResult.getOrNull()?.data?.find { it.id == scheduleId }

        // For names, existing values win unless they are empty or UNKNOWN; for ids, existing
        // values win unless they are null or empty. An empty QR id becomes null rather than an
        // empty string.
        val scheduleItem =
                if (existingSchedule != null) {
                    // Update existing schedule with real names if they are missing or "UNKNOWN"
                    val updatedDeptName =
                            if (existingSchedule.departmentName != "UNKNOWN" &&
                                            existingSchedule.departmentName.isNotEmpty()
                            )
                                    existingSchedule.departmentName
                            else departmentName

                    val updatedCourse =
                            if (existingSchedule.courseCode != "UNKNOWN" &&
                                            existingSchedule.courseCode.isNotEmpty()
                            )
                                    existingSchedule.courseCode
                            else courseCode

                    // The section follows its own rule. The existing section is kept only if it is
                    // a real value and either the QR has no sections or both match exactly. For
                    // example, existing A with QR B gives B; existing UNKNOWN with an empty QR
                    // keeps UNKNOWN.
                    val updatedSection =
                            if (existingSchedule.sectionName != "UNKNOWN" &&
                                            existingSchedule.sectionName.isNotEmpty() &&
                                            existingSchedule.sectionName != "غير محدد" &&
                                            (sectionNames.isEmpty() ||
                                                    existingSchedule.sectionName == sectionNames)
                            )
                                    existingSchedule.sectionName
                            else if (sectionNames.isNotEmpty()) sectionNames
                            else existingSchedule.sectionName ?: "غير محدد"

                    // IDs: fall back to the QR values when the schedule lacks them
                    val updatedDeptId =
                            if (!existingSchedule.departmentId.isNullOrEmpty())
                                    existingSchedule.departmentId
                            else departmentId.ifEmpty { null }
                    val updatedCourseId =
                            if (!existingSchedule.courseId.isNullOrEmpty()) existingSchedule.courseId
                            else courseId.ifEmpty { null }
                    val updatedStageId =
                            if (!existingSchedule.stageId.isNullOrEmpty()) existingSchedule.stageId
                            else stageId.ifEmpty { null }

                    // Only these six fields change; every other field of the cached schedule item
                    // is carried over as is.
                    existingSchedule.copy(
                            courseCode = updatedCourse,
                            sectionName = updatedSection,
                            departmentName = updatedDeptName,
                            courseId = updatedCourseId,
                            departmentId = updatedDeptId,
                            stageId = updatedStageId
                    )
                } else {
                    // Create stub schedule item from the QR names and IDs
                    createStubScheduleItem(
                            scheduleId,
                            courseTitle,
                            profileData,
                            departmentName,
                            courseCode,
                            departmentId,
                            stageId,
                            courseId,
                            sectionNames
                    )
                }

        // Same salt choice as in handleQRScanned, fetched again here, so both steps can use
        // different salts if the config changes in between.
        val activeSalt =
                if (!isNetworkAvailable()) {
                    salt
                } else {
                    val config = attendanceRepository.getQRConfig()
                    config?.salt ?: salt
                }

        // Prepare Signature
        val signature =
                if (qrData != null) {
                    // This signature is bound to the student: the MD5 of payload plus salt plus
                    // barcode. handleQRScanned always passes the payload, so this branch applies
                    // to every scan from there.
                    md5(qrData + activeSalt + studentBarcode)
                } else {
                    qrSignature // Legacy or null
                }

        // 3. Create Entry
        val now = Date()

        // The entry stores the original encrypted QR string together with the student-bound
        // signature, and uses the device clock for scanTime, not the secure time.
        val entry =
                StudentAttendance(
                        student = student,
                        isPresent = true,
                        scanTime = now,
                        qrData = rawEncryptedQr,
                        qrSignature = signature
                )

        // 4. Save via repository
        val success = attendanceRepository.saveAttendanceData(scheduleItem, listOf(entry), true)

        // The third argument to saveAttendanceData is passed as true; only a true return counts as
        // success.
        if (success) {
            // Uses a 12-hour clock with an AM/PM marker under the US locale; 14:05 formats as
            // 02:05 PM.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US)
            val timeStr = dateFormat.format(entry.scanTime ?: Date())

            // The course title shown comes from the merged or stub schedule item, not directly
            // from the QR.
            _uiState.value =
                    _uiState.value.copy(
                            lastScannedScheduleId = scheduleId,
                            lastScannedCourseTitle = scheduleItem.courseTitle,
                            lastScannedTime = timeStr,
                            isSuccess = true
                            )

            // Emit Success Event
            _events.emit(ScannerEvent.Success)

            // The success toast goes out only as an event, so uiState.toastMessage is not changed
            // here.
            _events.emit(
                ScannerEvent.ShowToast(
                    "تم تسجيل حضورك بنجاح في ${scheduleItem.courseTitle}",
                    ToastType.SUCCESS
                )
            )
            // Each call of loadScanHistory launches another coroutine that collects the sessions
            // flow.
            viewModelScope.launch {
                loadScanHistory()
            }
        } else {
            showToast("فشل في حفظ بيانات الحضور", ToastType.ERROR)
        }
    }

    // Lets the UI acknowledge the success state so a later scan can set it again.
    fun resetSuccess() {
        _uiState.value = _uiState.value.copy(isSuccess = false)
    }

    // A null course clears the filter; the filtered list is recomputed at once from the full list
    // already in state.
    fun setSelectedCourse(course: String?) {
        _uiState.value = _uiState.value.copy(selectedCourse = course)
        applyFilters()
    }

    // Reads one snapshot of state and writes back a copy. The match is exact on courseTitle, so a
    // title that differs only in case or spacing is filtered out.
    private fun applyFilters() {
        val current = _uiState.value
        val filtered =
                if (current.selectedCourse == null) {
                    current.allScannedLectures
                } else {
                    current.allScannedLectures.filter { it.courseTitle == current.selectedCourse }
                }
        _uiState.value = current.copy(filteredScannedLectures = filtered)
    }

    // Uploads the stored attendance for a schedule id using a placeholder-free minimal
    // ScheduleItem in which only the id carries data. Progress and results are reported only
    // through events.
    fun forceSync(scheduleId: String) {
        viewModelScope.launch {
            _events.emit(ScannerEvent.ShowToast("جاري محاولة الرفع...", ToastType.INFO))

            // 1. Mock Global Lecture (Minimal)
            val mockItem =
                    ScheduleItem(
                            id = scheduleId,
                            weekday = 0,
                            startTime = "",
                            durationMinutes = 0,
                            isDone = false,
                            lectureNumber = 0,
                            courseTitle = "",
                            courseCode = "",
                            sectionName = "",
                            teacherName = null,
                            departmentName = "",
                            roomName = null,
                            studentCount = null,
                            formattedTime = "",
                            shift = null,
                            sessionStartTime = null,
                            sessionEndTime = null
                    )

            // 2. Upload the attendance file
            Log.d("StudentScanner", "Testing forceSync with ID: $scheduleId")
            // A true result also triggers a history reload so the list reflects the upload.
            val result = attendanceRepository.uploadAttendanceFile(mockItem)
            Log.d("StudentScanner", "forceSync result: $result")

            if (!result) {
                _events.emit(ScannerEvent.ShowToast("فشل الرفع", ToastType.ERROR))
            } else {
                _events.emit(ScannerEvent.ShowToast("تم الرفع بنجاح", ToastType.SUCCESS))
                loadScanHistory()
            }
        }
    }

    // Keeps availableCourses and allScannedLectures in step with each emission of the sessions
    // flow. Failures are only printed, leaving the previous state in place.
    private fun loadScanHistory() {
        viewModelScope.launch {
            try {
                // Fetch all attendance sessions
                val sessions = attendanceRepository.getAllAttendanceSessions()

                // Group by courseTitle and collect unique course names
                val courseNames = arrayListOf<String>()

                // Each emitted list fully replaces the previous one. The course names are the
                // distinct titles, sorted in natural string order.
                sessions.collect { sessionList ->
                    // Clear previous items
                    courseNames.clear()

                    // Group by courseTitle
                    val groupedByCourse = sessionList.groupBy { it.courseTitle }

                    // Add unique course names to the list
                    groupedByCourse.keys.forEach { courseName ->
                        if (!courseNames.contains(courseName)) {
                            courseNames.add(courseName)
                        }
                    }

                    // Update UI state with course names
                    _uiState.value = _uiState.value.copy(
                        availableCourses = courseNames.sorted(),
                        allScannedLectures = sessionList
                    )
                    // The history shows the filtered list, so the selected course applies to the new lectures too
                    applyFilters()
                }
            } catch (e: Exception) {
                // Errors from starting or collecting the flow end this collection without any
                // user-facing message.
                e.printStackTrace()
            }
        }
    }

    // Builds a ScheduleItem for a schedule id with no cached entry. Names are resolved in priority
    // order: QR values first, then the cached profile, then the cached filter options. Ids come
    // only from the QR, with empty ones becoming null. The fixed placeholders are weekday 1, start
    // time 00:00 and zero duration.
    private suspend fun createStubScheduleItem(
            scheduleId: String,
            courseTitle: String,
            profileData: ProfileData?,
            qrDepartmentName: String,
            qrCourseCode: String,
            qrDepartmentId: String,
            qrStageId: String,
            qrCourseId: String,
            qrSectionNames: String
    ): ScheduleItem {
        // Try to resolve names from cache if QR lacks them
        var resolvedDeptName = if (qrDepartmentName != "UNKNOWN" && qrDepartmentName.isNotEmpty()) qrDepartmentName else "UNKNOWN"
        var resolvedStageName: String? = null
        var resolvedSectionName = if (qrSectionNames.isNotEmpty()) qrSectionNames else "UNKNOWN"
        var resolvedCourseCode = if (qrCourseCode != "UNKNOWN" && qrCourseCode.isNotEmpty()) qrCourseCode else "UNKNOWN"

        // IDs come straight from the QR when present
        var resolvedDeptId = if (qrDepartmentId.isNotEmpty()) qrDepartmentId else null
        var resolvedStageId = if (qrStageId.isNotEmpty()) qrStageId else null
        var resolvedCourseId: String? = if (qrCourseId.isNotEmpty()) qrCourseId else null

        // The outer catch guards the profile step; the inner catch guards JSON parsing, so a
        // malformed cache still returns the item built so far.
        try {
            // Priority 1: Profile Data (ONLY if QR doesn't have names)
            if (profileData != null) {
                // The profile fills only fields still marked UNKNOWN, while the stage name is
                // taken from it whenever it is set; the section taken is the first in the profile
                // list.
                if (resolvedDeptName == "UNKNOWN") resolvedDeptName = profileData.department?.name ?: resolvedDeptName
                if (resolvedStageName == null) resolvedStageName = profileData.stage_name
                if (resolvedSectionName == "UNKNOWN") resolvedSectionName = profileData.sections.firstOrNull() ?: resolvedSectionName
            }

            // Priority 2: Filter Options Cache (Fallback)
            val cachedOptionsJson = preferencesManager.getCachedFilterOptions()
            // The cache is consulted only if the course code, section or department name is still
            // UNKNOWN. A resolved stage name alone never triggers it.
            if (!cachedOptionsJson.isNullOrEmpty() && (resolvedCourseCode == "UNKNOWN" || resolvedSectionName == "UNKNOWN" || resolvedDeptName == "UNKNOWN")) {
                try {
                    // The cached JSON is parsed again on each call; a parse failure is caught
                    // below and skipped.
                    val response = Gson().fromJson(cachedOptionsJson, FilterOptionsResponse::class.java)

                    // Find Course
                    val course = response.courses.find { it.title.trim() == courseTitle.trim() }

                    // The course is matched by title after trimming both sides, and the first
                    // match is used; no match leaves all values from the earlier steps.
                    if (course != null) {
                        if (resolvedCourseCode == "UNKNOWN") resolvedCourseCode = course.code

                        // Resolve Department
                        val dept = response.departments.find { it.id == course.departmentId }
                        if (dept != null && resolvedDeptName == "UNKNOWN") {
                            resolvedDeptName = dept.name
                        }

                        // Resolve Stage
                        val stage = response.stages.find { it.id == course.stageId }
                        // Unlike the other fields, a stage found in the cache replaces any stage
                        // name already taken from the profile.
                        if (stage != null) {
                            resolvedStageName = stage.name
                        }

                        // If section is unknown, use the user's first section when it exists for this course's stage
                        if (resolvedSectionName == "UNKNOWN" && profileData != null && profileData.sections.isNotEmpty()) {
                             val userSection = profileData.sections.first()
                             // The user's first section is accepted only if the cache lists a
                             // section with that exact name under the course's stage.
                             if (response.sections.any { it.name == userSection && it.stageId == course.stageId }) {
                                 resolvedSectionName = userSection
                             }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Unresolved fields stay as the literal UNKNOWN string, and the stage name stays null. The
        // merge rules in performSelfRegistration recognise UNKNOWN as missing, so a later scan can
        // fill these fields in.
        return ScheduleItem(
            id = scheduleId,
            weekday = 1,
            startTime = "00:00",
            durationMinutes = 0,
            isDone = false,
            lectureNumber = 0,
            courseTitle = courseTitle,
            courseCode = resolvedCourseCode,
            stageName = resolvedStageName,
            sectionName = resolvedSectionName,
            teacherName = null,
            departmentName = resolvedDeptName,

            // IDs
            courseId = resolvedCourseId,
            departmentId = resolvedDeptId,
            stageId = resolvedStageId,

            roomName = null,
            studentCount = null,
            formattedTime = "00:00 - 00:00",
            shift = null,
            sessionStartTime = null,
            sessionEndTime = null
        )
    }
}
