package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.repository.ScheduleRepository
import com.draretec.colleges.utils.NetworkUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ScheduleViewModel(
    private val scheduleRepository: ScheduleRepository,
    private val networkUtils: NetworkUtils,
    private val uploadManager: AttendanceUploadManager
) : ViewModel() {

    private val _students = MutableStateFlow<List<Student>>(emptyList())

    private val _isLoading = MutableStateFlow(false)

    private val _errorMessage = MutableStateFlow<String?>(null)

    /**
     * Holds the current filter so that later reloads keep whether completed items are shown.
     */
    private val _showCompletedItems = MutableStateFlow(false)

    // تحديث البيانات في الخلفية
    fun refreshDataInBackground(showCompleted: Boolean) {
        viewModelScope.launch {
            // A failure in either cache load is only printed, so a refresh never cancels the scope
            // or reaches the UI. If the schedule load throws, the students load is skipped.
            try {
                // تحديث الجدول من الكاش
                loadScheduleFromCache(showCompleted)
                
                // تحديث الطلاب من الكاش
                loadStudentsFromCache()
                
                println("✅ تم تحديث البيانات المحلية بنجاح")
            } catch (e: Exception) {
                println("⚠️ فشل في تحديث البيانات المحلية: ${e.message}")
            }
        }
    }

    // ==========================================
    // Load Functions
    // ==========================================

    fun loadScheduleOnEnter(showCompleted: Boolean = false) {
        viewModelScope.launch {
            loadSchedule(showCompleted, false)
        }
    }



    fun loadAllStudents() {
        viewModelScope.launch {
            _isLoading.value = true
            // Clear any earlier error first, so a message left from a previous failure is not
            // shown during this load.
            _errorMessage.value = null

            val result = scheduleRepository.getAllStudents()

            if (result.isSuccess) {
                val response = result.getOrNull()!!
                // A successful response with null data empties the list. On failure the previous
                // list is kept.
                _students.value = response.data ?: emptyList()
            }

            result.exceptionOrNull()?.let { exception ->
                _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(exception)
            }

            // Cleared after both the success and the failure branch, so the loading flag does not
            // stay set.
            _isLoading.value = false
        }
    }

    fun loadStudentsBySection(sectionId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            val result = scheduleRepository.getStudentsBySection(sectionId)

            if (result.isSuccess) {
                val response = result.getOrNull()!!
                _students.value = response.data ?: emptyList()
            }

            result.exceptionOrNull()?.let { exception ->
                _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(exception)
            }

            _isLoading.value = false
        }
    }

    // ==========================================
    // Completed Items Functions
    // ==========================================

    fun toggleShowCompletedItems() {
        // The flag is flipped before the reload so that the schedule is fetched with the new
        // value.
        _showCompletedItems.value = !_showCompletedItems.value
        loadSchedule(_showCompletedItems.value)
    }


    fun hasAttendanceFile(scheduleId: String): Boolean {
        return uploadManager.hasAttendanceFile(scheduleId)
    }

    fun isScheduleUploaded(scheduleId: String): Boolean {
        return uploadManager.isScheduleUploaded(scheduleId)
    }

    fun uploadAttendanceFile(
        scheduleId: String,
        forceUpload: Boolean = false,
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            // The result pair is the success flag and then a message. The callback runs only if
            // this scope is still active when the upload ends.
            val result = uploadManager.uploadAttendanceFile(scheduleId, forceUpload)
            onResult(result.first, result.second)
        }
    }

    // ==========================================
    // Auto Upload & Pending Uploads
    // ==========================================

    fun checkForPendingUploads() {
        uploadManager.checkForPendingUploads()
    }

    fun startAutoUploadMonitoring() {
        uploadManager.startAutoUploadMonitoring()
    }

    fun checkOnAppLaunch() {
        uploadManager.checkOnAppLaunch()
    }

    fun checkOnAppResume() {
        uploadManager.checkOnAppResume()
    }

    // ==========================================
    // Helper Functions
    // ==========================================

    fun findStudentByBarcode(barcode: String): Student? {
        // This searches only the students already loaded. It returns the first match for a
        // duplicate barcode and null when the list is empty.
        return _students.value.find { it.barcode == barcode }
    }

    /**
     * تحديث الجدول بعد تغيير حالة الجلسة
     */
    fun refreshScheduleAfterSessionChange() {
        viewModelScope.launch {
            // Local lectures load before the schedule. An exception in the first step skips the
            // schedule reload.
            try {
                // إعادة تحميل الجدول المحلي
                loadLocalLectures()
                
                // إعادة تحميل الجدول العام
                loadSchedule(_showCompletedItems.value)
            } catch (e: Exception) {
                println("خطأ في تحديث الجدول بعد تغيير الجلسة: ${e.message}")
            }
        }
    }

    /**
     * The default callback ignores the result, so callers can fire the fetch without handling it.
     */
    fun fetchBackupCourses(onComplete: (Result<List<AttendanceUploadManager.BackupCourseInfo>>) -> Unit = {}) {
        viewModelScope.launch {
            val result = uploadManager.fetchBackupCourses()
            onComplete(result)
        }
    }

    fun fetchBackupFiles(courseId: String, onComplete: (Result<List<AttendanceUploadManager.BackupFileInfo>>) -> Unit = {}) {
        viewModelScope.launch {
            val result = uploadManager.fetchBackupFiles(courseId)
            onComplete(result)
        }
    }

    fun restoreBackup(courseId: String, fileName: String, onComplete: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = uploadManager.restoreBackup(courseId, fileName)
            onComplete(result.first, result.second)
        }
    }
}
