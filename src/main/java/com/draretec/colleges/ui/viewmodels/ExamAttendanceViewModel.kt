/*
 * Drives exam attendance taking: it loads the staff member's exams and, once one is chosen with
 * selectExam, merges the server's attendance list with records queued on the device for that exam.
 * Scans arrive as key events from a HID or RFID reader, or as a manual student pick. They are
 * validated, checked against the current list and sent through the repository; failed sends can be
 * saved locally and later resent by syncOfflineAttendance. All screen state lives in one StateFlow
 * that is replaced by copy, messages clear themselves after three seconds if still shown, and
 * outcomes are signalled by vibration and sound.
 */
package com.draretec.colleges.ui.viewmodels

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.VibrationEffect
import android.os.VibratorManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.data.models.RecordExamAttendanceRequest
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.repository.ExamRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Receives the repository, the preferences store and the application context through Hilt; the
 * context is used for system services, resources and media playback.
 */
@HiltViewModel
class ExamAttendanceViewModel @Inject constructor(
    private val repository: ExamRepository,
    private val preferencesManager: PreferencesManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Writes read the current value and copy it, so any field not named in a copy keeps its
     * previous value.
     */
    private val _uiState = MutableStateFlow(ExamAttendanceUiState())
    val uiState: StateFlow<ExamAttendanceUiState> = _uiState.asStateFlow()

    /**
     * Collects characters from onHIDKeyEvent until Enter arrives; it is also cleared by slow key
     * gaps, exam selection and turning scanning or RFID mode off.
     */
    private val hidInputBuffer = StringBuilder()
    /**
     * Wall-clock time of the previous accepted key event; starting at 0 makes the first key's gap
     * exceed the threshold, which clears an already empty buffer.
     */
    private var lastHidInputTime = 0L
    /**
     * Example: keys arriving 20 ms apart keep building one code, while a 150 ms pause clears what
     * was typed before the next key.
     */
    private val HID_INPUT_DELAY_THRESHOLD = 100L // ms gap between keys to reject manual typing

    init {
        // Seeds the pending-records count once at creation; later changes come from
        // saveOfflineAttendance and syncOfflineAttendance.
        updateOfflineCount()
    }

    private fun updateOfflineCount() {
        // Counts queued records for every exam, not just the selected one.
        val count = repository.getOfflineExamAttendances().size
        _uiState.value = _uiState.value.copy(offlineRecordsCount = count)
    }

    fun fetchStaffExams() {
        viewModelScope.launch {
            // Clears any earlier error before the request so a stale message does not sit beside
            // the loading indicator.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = repository.fetchStaffExams()
            // On failure the previous exams list is kept; only the loading flag and error message
            // change.
            result.onSuccess { exams ->
                _uiState.value = _uiState.value.copy(
                    exams = exams,
                    isLoading = false
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "فشل تحميل الامتحانات: ${error.localizedMessage}"
                )
            }
        }
    }

    fun selectExam(exam: Exam?) {
        // Emptying the list and stopping HID scanning keeps scans meant for one exam out of
        // another; isRFIDMode is left as it was, and since onHIDKeyEvent accepts keys when that
        // mode is on, RFID input continues.
        _uiState.value = _uiState.value.copy(
            selectedExam = exam,
            scannedStudents = emptyList(),
            isHIDScanning = false
        )
        hidInputBuffer.clear()
        
        // Fetch existing attendances for this exam if an exam is selected
        if (exam != null) {
            // A null selection only clears the screen; nothing is fetched.
            fetchExistingAttendance(exam.id)
        }
    }

    /**
     * Builds the list for one exam from server records plus unsynced local ones, or from local
     * ones alone when the fetch fails.
     */
    private fun fetchExistingAttendance(examId: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = repository.fetchExamAttendance(examId)
            // The check runs after the suspending fetch, so a reply for an exam the user has
            // already left is discarded instead of replacing the list of the exam now shown.
            if (_uiState.value.selectedExam?.id != examId) {
                // A newer selection owns the list; with none, nothing else clears the loading flag.
                if (_uiState.value.selectedExam == null) _uiState.value = _uiState.value.copy(isLoading = false)
                return@launch
            }
            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked; each name comes from
                // the server, then from the cached student list, then falls back to "Unknown".
                val existingRecords = result.getOrThrow().map { record ->
                    ScannedStudent(
                        id = record.id,
                        barcode = record.barcode,
                        name = record.fullName ?: getCachedStudentNameSync(record.barcode) ?: "Unknown",
                        method = record.method
                    )
                }
                // Combine with local-only unsynced students (don't overwrite them)
                val currentLocalStudents = repository.getOfflineExamAttendances()
                    .filter { it.request.examId == examId }
                    .map {
                        // Local entries carry the queued record's id and isSynced false, so the
                        // screen can mark them as pending.
                        ScannedStudent(
                            id = it.id,
                            barcode = it.request.barcode,
                            name = it.studentName,
                            method = it.request.method,
                            isSynced = false
                        )
                    }
                
                // Local entries come first, so distinctBy keeps the unsynced copy when the server
                // also has that barcode; for example local "S12345678" and server " S12345678"
                // trim to the same key and only the local one remains.
                val mergedList = (currentLocalStudents + existingRecords).distinctBy { it.barcode.trim() }
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    scannedStudents = mergedList
                )
            } else {
                // On failure (offline / network error), still load local cached offline records
                val localRecords = repository.getOfflineExamAttendances()
                    .filter { it.request.examId == examId }
                    .map {
                        ScannedStudent(
                            id = it.id,
                            barcode = it.request.barcode,
                            name = it.studentName,
                            method = it.request.method,
                            isSynced = false
                        )
                    }
                // Removes repeat queued scans of the same trimmed barcode.
                val mergedList = localRecords.distinctBy { it.barcode.trim() }
                // An error is shown only when no local record exists either; otherwise the offline
                // list is shown without a message.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (mergedList.isEmpty()) "عذراً، لا يوجد اتصال بالإنترنت ولم يتم العثور على سجلات سابقة." else null,
                    scannedStudents = mergedList
                )
            }
        }
    }

    /**
     * Returns the name of the first cached student whose barcode, RFID or id equals the trimmed
     * input, or null when the cache is missing, nothing matches or any exception is thrown.
     */
    private fun getCachedStudentNameSync(barcode: String): String? {
        return try {
            // Blocks the caller to read the cached students synchronously
            val dataList = kotlinx.coroutines.runBlocking {
                preferencesManager.getCachedStudents()
            } ?: return null
            val trimmedBarcode = barcode.trim()
            // Matching on three fields lets an RFID tag value or a plain student id resolve as
            // well as a printed barcode.
            val matched = dataList.firstOrNull {
                it.barcode?.trim() == trimmedBarcode ||
                it.rfid?.trim() == trimmedBarcode ||
                it.id.trim() == trimmedBarcode
            }
            matched?.name
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Turning RFID mode on also turns HID scanning on; turning it off turns scanning off and drops
     * any partial input, so off-then-on leaves both flags true.
     */
    fun toggleRFIDMode() {
        val newMode = !_uiState.value.isRFIDMode
        _uiState.value = _uiState.value.copy(isRFIDMode = newMode, isHIDScanning = true)
        // Reads the state just written, so this branch follows the new mode.
        if (!_uiState.value.isRFIDMode) {
            _uiState.value = _uiState.value.copy(isHIDScanning = false)
            hidInputBuffer.clear()
        }
    }

    /**
     * Switching scanning off discards a partly read code so it cannot prefix the next scan.
     */
    fun toggleHIDScanning() {
        val newScanning = !_uiState.value.isHIDScanning
        _uiState.value = _uiState.value.copy(isHIDScanning = newScanning)
        if (!_uiState.value.isHIDScanning) {
            hidInputBuffer.clear()
        }
    }

    // Handles key events from a HID scanner
    fun onHIDKeyEvent(char: Char, isEnter: Boolean) {
        // Keys are taken when either HID scanning or RFID mode is on.
        if (!_uiState.value.isHIDScanning && !_uiState.value.isRFIDMode) return

        val currentTime = System.currentTimeMillis()
        // The gap is measured before the timestamp is updated, so it compares this key with the
        // previous one.
        if (currentTime - lastHidInputTime > HID_INPUT_DELAY_THRESHOLD) {
            hidInputBuffer.clear() // Reject manual typing if delay is too high
        }
        lastHidInputTime = currentTime

        if (isEnter) {
            // Enter on an empty or whitespace-only buffer records nothing; the method passed on
            // reflects the mode at the moment Enter arrives.
            val barcode = hidInputBuffer.toString().trim()
            if (barcode.isNotEmpty()) {
                val scanMethod = if (_uiState.value.isRFIDMode) "rfid" else "hid"
                recordAttendance(barcode, scanMethod)
            }
            hidInputBuffer.clear()
        } else if (char != Char(0)) {
            hidInputBuffer.append(char)
        }
    }

    /**
     * Records a student chosen by hand with method "manual"; without a selected exam the call does
     * nothing.
     */
    fun recordManualAttendance(student: Student) {
        val exam = _uiState.value.selectedExam ?: return
        val examId = exam.id ?: return
        // A student without a barcode is recorded by id, and the format check below is then
        // skipped.
        val barcode = (student.barcode ?: student.id).trim()
        
        // Validate barcode format if it has a barcode
        if (student.barcode != null) {
            // Accepts an upper- or lower-case S followed by exactly eight digits: "s12345678"
            // passes, while "S1234567" fails on length and "S1234567A" fails on the digit check.
            val isValid = barcode.uppercase().startsWith("S") && barcode.length == 9 && barcode.substring(1).all { it.isDigit() }
            if (!isValid) {
                val msg = "الباركود غير صحيح. يجب أن يبدأ بـ S ويتبعه 8 أرقام."
                _uiState.value = _uiState.value.copy(errorMessage = msg)
                vibrateAndPlaySound(false)
                // The delayed clear only removes the message if it is still the same text, so a
                // newer error shown within the three seconds survives.
                viewModelScope.launch {
                    kotlinx.coroutines.delay(3000)
                    if (_uiState.value.errorMessage == msg) {
                        _uiState.value = _uiState.value.copy(errorMessage = null)
                    }
                }
                return
            }
        }

        // Check if already scanned locally in current session
        if (_uiState.value.scannedStudents.any { it.barcode.trim() == barcode }) {
            // The check covers both synced and unsynced entries in the current list, so a student
            // queued offline cannot be recorded twice.
            val msg = "هذا الطالب مسجل مسبقاً في هذا الامتحان"
            _uiState.value = _uiState.value.copy(errorMessage = msg)
            // A manual duplicate vibrates as well as beeping, unlike a scanner duplicate in
            // recordAttendance, which only beeps.
            vibrateAndPlaySound(false)
            
            viewModelScope.launch {
                kotlinx.coroutines.delay(3000)
                if (_uiState.value.errorMessage == msg) {
                    _uiState.value = _uiState.value.copy(errorMessage = null)
                }
            }
            return
        }

        viewModelScope.launch {
            // Clears old messages before the request so the result is the only message shown.
            _uiState.value = _uiState.value.copy(errorMessage = null, successMessage = null)
            
            val result = repository.recordExamAttendance(examId, barcode, "manual")
            result.onSuccess { responseBody ->
                if (responseBody.success) {
                    // Inside this constructor call "student" still means the Student parameter,
                    // since the new val is not in scope until it is initialised; after this line
                    // it refers to the ScannedStudent.
                    val student = ScannedStudent(
                        barcode = barcode,
                        name = student.name ?: "Unknown",
                        method = "manual",
                        isSynced = true
                    )
                    // New entries are put at the front, so the list runs newest first.
                    val updatedList = listOf(student) + _uiState.value.scannedStudents
                    _uiState.value = _uiState.value.copy(
                        successMessage = "تم تسجيل حضـــور: ${student.name}",
                        scannedStudents = updatedList
                    )
                    vibrateAndPlaySound(true)
                    
                    viewModelScope.launch {
                        delay(3000)
                        // Clears the banner only if it still names this student, leaving a later
                        // student's message in place.
                        if (_uiState.value.successMessage?.contains(student.name) == true) {
                            _uiState.value = _uiState.value.copy(successMessage = null)
                        }
                    }
                } else {
                    // A reply with its success flag false keeps the server's text as the error and
                    // nothing is added to the list.
                    val msg = responseBody.message
                    _uiState.value = _uiState.value.copy(errorMessage = msg)
                    vibrateAndPlaySound(false)
                    viewModelScope.launch {
                        delay(3000)
                        if (_uiState.value.errorMessage == msg) {
                            _uiState.value = _uiState.value.copy(errorMessage = null)
                        }
                    }
                }
            }
            // Any failed request goes on to saveOfflineAttendance with the student's own name, so
            // manual picks need no cache hit to be stored.
            result.onFailure { err ->
                saveOfflineAttendance(
                    examId = examId, 
                    barcode = barcode, 
                    providedName = student.name,
                    baseMethod = "manual", 
                    errorMsg = err.localizedMessage ?: "Unknown error"
                )
            }
        }
    }

    /**
     * Records a scanned code; onHIDKeyEvent passes "hid" or "rfid", and other callers default to
     * "barcode".
     */
    fun recordAttendance(barcode: String, method: String = "barcode") {
        val exam = _uiState.value.selectedExam ?: return
        val examId = exam.id ?: return
        val cleanBarcode = barcode.trim()
        
        // Validate barcode format if is not RFID (since RFID codes are different)
        if (!_uiState.value.isRFIDMode) {
            // Format checking depends on the current RFID mode, not on the method argument, so a
            // "barcode" call made while RFID mode is on is not validated.
            val isValid = cleanBarcode.uppercase().startsWith("S") && cleanBarcode.length == 9 && cleanBarcode.substring(1).all { it.isDigit() }
            if (!isValid) {
                val msg = "الباركود غير صحيح. يجب أن يبدأ بـ S ويتبعه 8 أرقام."
                _uiState.value = _uiState.value.copy(errorMessage = msg)
                vibrateAndPlaySound(false)
                viewModelScope.launch {
                    kotlinx.coroutines.delay(3000)
                    if (_uiState.value.errorMessage == msg) {
                        _uiState.value = _uiState.value.copy(errorMessage = null)
                    }
                }
                return
            }
        }

        // Check if already scanned locally in current session
        val existingStudent = _uiState.value.scannedStudents.find { it.barcode.trim() == cleanBarcode }
        if (existingStudent != null) {
            val msg = "هذا الطالب مسجل مسبقاً في هذا الامتحان"
            _uiState.value = _uiState.value.copy(errorMessage = msg)
            // A repeat scan beeps without vibrating, so a student scanned twice gets a softer
            // signal than an invalid code.
            vibrateAndPlaySound(false, vibrate = false)
            
            viewModelScope.launch {
                kotlinx.coroutines.delay(3000)
                if (_uiState.value.errorMessage == msg) {
                    _uiState.value = _uiState.value.copy(errorMessage = null)
                }
            }
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(errorMessage = null, successMessage = null)
            
            // Try recording online
            val result = repository.recordExamAttendance(examId, cleanBarcode, method)
            result.onSuccess { responseBody ->
                if (responseBody.success) {
                    // Name order is the server's reply, then the local student cache, then
                    // "Unknown".
                    val studentName = responseBody.data?.fullName ?: getCachedStudentNameSync(cleanBarcode) ?: "Unknown"
                    val student = ScannedStudent(
                        barcode = cleanBarcode,
                        name = studentName,
                        method = method,
                        isSynced = true
                    )
                    val currentList = _uiState.value.scannedStudents
                    
                    // Avoid listing a student twice
                    val alreadyInList = currentList.any { it.barcode.trim() == cleanBarcode }
                    // If the student appeared in the list during the request, for example from a
                    // finished fetchExistingAttendance, only the message is shown and no second
                    // row is added.
                    if (alreadyInList) {
                        _uiState.value = _uiState.value.copy(
                            successMessage = "تم تسجيل حضـــور: $studentName"
                        )
                    } else {
                        val updatedList = listOf(student) + _uiState.value.scannedStudents
                        _uiState.value = _uiState.value.copy(
                            successMessage = "تم تسجيل حضـــور: $studentName",
                            scannedStudents = updatedList
                        )
                    }
                    vibrateAndPlaySound(true)
                    
                    viewModelScope.launch {
                        delay(3000)
                        if (_uiState.value.successMessage?.contains(studentName) == true) {
                            _uiState.value = _uiState.value.copy(successMessage = null)
                        }
                    }
                } else {
                    val msg = responseBody.message
                    _uiState.value = _uiState.value.copy(errorMessage = msg)
                    // Matches the server's English or Arabic text for a repeat registration; that
                    // case beeps without vibrating, any other rejection does both.
                    val isAlreadyRegistered = msg?.contains("Attendance already recorded") == true || 
                                              msg?.contains("مسجل مسبقاً") == true
                    vibrateAndPlaySound(false, vibrate = !isAlreadyRegistered)
                    viewModelScope.launch {
                        delay(3000)
                        if (_uiState.value.errorMessage == msg) {
                            _uiState.value = _uiState.value.copy(errorMessage = null)
                        }
                    }
                }
            }
            result.onFailure { err ->
                // Double check if we actually have the student cached locally!
                val cachedName = getCachedStudentNameSync(cleanBarcode)
                // Only codes found in the local student cache are stored offline, so an unknown or
                // misread code is rejected instead of queued.
                if (cachedName == null) {
                    // Prevent lazy offline saving: if not cached, ask for online or scanned exact barcode
                    val msg = "بيانات الطالب غير متوفرة محلياً. يرجى التأكد من الباركود أو الاتصال بالإنترنت."
                    _uiState.value = _uiState.value.copy(errorMessage = msg)
                    vibrateAndPlaySound(false)
                    viewModelScope.launch {
                        delay(3000)
                        if (_uiState.value.errorMessage == msg) {
                            _uiState.value = _uiState.value.copy(errorMessage = null)
                        }
                    }
                } else {
                    // Save with the cached name
                    saveOfflineAttendance(
                        examId = examId, 
                        barcode = cleanBarcode, 
                        providedName = cachedName,
                        baseMethod = method, 
                        errorMsg = err.localizedMessage ?: "Unknown error"
                    )
                }
            }
        }
    }

    /**
     * Tries once more online when the device reports internet access, and stores the record
     * locally only if that second attempt fails with a connection or HTTP error or no network is
     * reported.
     */
    private suspend fun saveOfflineAttendance(
        examId: String, 
        barcode: String, 
        providedName: String?,
        baseMethod: String, 
        errorMsg: String
    ) {
        // A null name from the caller is looked up in the cache before falling back to "Unknown".
        val name = providedName ?: getCachedStudentName(barcode) ?: "Unknown"
        // Built up front but only used for the local save further down.
        val request = RecordExamAttendanceRequest(examId, barcode, baseMethod)
        
        if (isNetworkAvailable()) {
            val result = repository.recordExamAttendance(examId, barcode, baseMethod)
            if (result.isSuccess) {
                val responseBody = result.getOrNull()
                // A successful retry behaves like an online recording: a synced row, a success
                // banner and the success signal, then the method returns without saving locally.
                if (responseBody != null && responseBody.success == true) {
                    val student = ScannedStudent(
                        barcode = barcode,
                        name = name,
                        method = baseMethod,
                        isSynced = true
                    )
                    val updatedList = listOf(student) + _uiState.value.scannedStudents
                    _uiState.value = _uiState.value.copy(
                        errorMessage = null,
                        successMessage = "تم تسجيل حضـــور: $name",
                        scannedStudents = updatedList
                    )
                    viewModelScope.launch {
                        delay(3000)
                        if (_uiState.value.successMessage?.contains(name) == true) {
                            _uiState.value = _uiState.value.copy(successMessage = null)
                        }
                    }
                    vibrateAndPlaySound(true)
                    return
                }
            }
            // A reply whose success flag is false comes back as a failure carrying the server's
            // message; only a connection or HTTP error goes on to the local save.
            val rejection = result.exceptionOrNull()
            // A rejection with a null message makes the startsWith test null rather than false, so
            // it falls through to the local save; "HTTP 500" is saved locally, while a message
            // such as "Student not found" is shown as an error.
            if (rejection != null && rejection !is java.io.IOException && rejection.message?.startsWith("HTTP ") == false) {
                val msg = rejection.message
                _uiState.value = _uiState.value.copy(errorMessage = msg)
                vibrateAndPlaySound(false)
                viewModelScope.launch {
                    delay(3000)
                    if (_uiState.value.errorMessage == msg) {
                        _uiState.value = _uiState.value.copy(errorMessage = null)
                    }
                }
                return
            }
        }
        
        // Record offline locally if server fails or is offline
        repository.saveOfflineExamAttendance(request, name)
        
        // Marked unsynced so the screen shows it as waiting for syncOfflineAttendance.
        val student = ScannedStudent(
            barcode = barcode,
            name = name,
            method = baseMethod,
            isSynced = false
        )
        
        val existingList = _uiState.value.scannedStudents
        // If the barcode is already listed, the record is still queued locally but no second row
        // is added.
        val alreadyExists = existingList.any { it.barcode.trim() == barcode.trim() }

        if (alreadyExists) {
            _uiState.value = _uiState.value.copy(
                successMessage = "تم الحفظ محلياً (بدون إنترنت): $name",
                errorMessage = null
            )
        } else {
            val updatedList = listOf(student) + _uiState.value.scannedStudents
            _uiState.value = _uiState.value.copy(
                successMessage = "تم الحفظ محلياً (بدون إنترنت): $name",
                errorMessage = null,
                scannedStudents = updatedList
            )
        }
        
        // Refreshes the pending count after the repository has stored the new record.
        updateOfflineCount()
        // A local save gives the success signal, the same as an online recording.
        vibrateAndPlaySound(true)
        
        viewModelScope.launch {
            delay(3000)
            if (_uiState.value.successMessage?.contains(name) == true) {
                _uiState.value = _uiState.value.copy(successMessage = null)
            }
        }
    }

    // Helper to get cached student name
    private suspend fun getCachedStudentName(barcode: String): String? {
        // Suspending version of getCachedStudentNameSync with the same matching rules, also
        // printing the stack trace of a failure.
        return try {
            // Like the blocking lookup, this returns null when the cache is empty.
            val dataList = preferencesManager.getCachedStudents() ?: return null
            val trimmedBarcode = barcode.trim()
            val matched = dataList.firstOrNull {
                it.barcode?.trim() == trimmedBarcode ||
                it.rfid?.trim() == trimmedBarcode ||
                it.id.trim() == trimmedBarcode
            }
            matched?.name
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Resends every queued record in order and removes each one the repository reports as
     * successful; failures stay queued for the next run.
     */
    fun syncOfflineAttendance() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, successMessage = null)
            val offlineList = repository.getOfflineExamAttendances()
            // With nothing queued the loading flag is reset and a message says there is nothing to
            // sync.
            if (offlineList.isEmpty()) {
                _uiState.value = _uiState.value.copy(isLoading = false, successMessage = "لا يوجد بيانات للمزامنة")
                return@launch
            }

            var syncedCount = 0
            for (record in offlineList) {
                // Strips the offline markers from the stored method before resending, so "hid
                // (offline)" is sent as "hid".
                val cleanMethodForSync = record.request.method.replace("(أوفلاين)", "").replace("(offline)", "").trim()
                val result = repository.recordExamAttendance(
                    record.request.examId,
                    record.request.barcode,
                    cleanMethodForSync
                )
                // Records are removed only when the result is a success, so a failed resend is
                // retried on the next sync.
                if (result.isSuccess) {
                    repository.removeOfflineExamAttendance(record.id)
                    syncedCount++
                }
            }
            // Recomputed from the repository after the loop, so the count matches what is still
            // queued.
            updateOfflineCount()
            // The shown list is not rebuilt here, so synced rows keep their pending flag until the
            // exam is loaded again.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                successMessage = "تم مزامنة $syncedCount سجل بنجاح."
            )
        }
    }

    /**
     * Success gives a 180 ms vibration and a sound; failure gives a 400 ms vibration and a tone;
     * vibrate = false skips only the vibration.
     */
    private fun vibrateAndPlaySound(success: Boolean, vibrate: Boolean = true) {
        try {
            // Any exception from services, vibration or audio is caught below, so a feedback
            // problem never stops a recording.
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            val vibrator = vibratorManager.defaultVibrator
            
            if (success) {
                // Short vibration of 180ms for success
                if (vibrate) {
                    vibrator.vibrate(VibrationEffect.createOneShot(180, VibrationEffect.DEFAULT_AMPLITUDE))
                }

                // Play custom success sound from raw resource "applepay"
                val soundResId = context.resources.getIdentifier("applepay", "raw", context.packageName)
                // A resource id of 0 means no raw resource with that name exists, and the tone is
                // used instead.
                if (soundResId != 0) {
                    // MediaPlayer.create may return null, so both calls use safe calls; the player
                    // releases itself when playback ends.
                    val mediaPlayer = MediaPlayer.create(context, soundResId)
                    mediaPlayer?.setOnCompletionListener { mp ->
                        mp.release()
                    }
                    mediaPlayer?.start()
                } else {
                    // Fallback to tone generator system beep if raw resource is not found
                    val toneGen = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
                    // The generator is released 250 ms later, after the 200 ms tone has played;
                    // finally also releases it if the coroutine is cancelled.
                    toneGen.startTone(24, 200)
                    viewModelScope.launch {
                        try { delay(250) } finally { toneGen.release() }
                    }
                }
            } else {
                // Longer vibration buzz for error
                if (vibrate) {
                    vibrator.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))
                }
                
                // Beep negative sound for error
                val toneGen = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
                // Released 450 ms later, after the 400 ms tone, with the same finally guard
                // against cancellation.
                toneGen.startTone(44, 400)
                viewModelScope.launch {
                    try { delay(450) } finally { toneGen.release() }
                }
            }
        } catch (e: Exception) {
            // Silently ignore haptic/audio failure
        }
    }

    /**
     * Returns true only when an active network reports internet capability; a missing service,
     * network or capability set gives false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Clears the error at once, without waiting for the delayed clear.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * Clears the success banner at once, without waiting for the delayed clear.
     */
    fun clearSuccess() {
        _uiState.value = _uiState.value.copy(successMessage = null)
    }
}
