/*
 * Drives the schedule screen. It fetches the lecture schedule from the server or from the
 * repository's cache, hides completed lectures unless asked to show them, and marks each item with
 * its attendance session state. The results are published through StateFlows, which scheduleState
 * merges into one ScheduleState. loadSchedule and loadScheduleFromCache share the
 * isLoadingSchedule guard. The filter lookups read lists that loadFilterOptions fills, so they
 * return nothing until it has delivered. The class also creates and deletes device-only lectures,
 * buildings and rooms through the local DAOs, forwards upload and backup work to
 * AttendanceUploadManager, and reports per-type load results to DataLoadStatusManager.
 */
package com.draretec.colleges.ui.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.database.LocalBuildingDao
import com.draretec.colleges.data.local.database.LocalBuildingEntity
import com.draretec.colleges.data.local.database.LocalLectureDao
import com.draretec.colleges.data.local.database.LocalLectureEntity
import com.draretec.colleges.data.local.database.LocalRoomDao
import com.draretec.colleges.data.local.database.LocalRoomEntity
import com.draretec.colleges.data.manager.ActiveSessionReminderWorker
import com.draretec.colleges.data.manager.AttendanceDatabaseManager
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.manager.FirebaseManager
import com.draretec.colleges.data.models.FilterCourse
import com.draretec.colleges.data.models.FilterDepartment
import com.draretec.colleges.data.models.FilterSection
import com.draretec.colleges.data.models.FilterStage
import com.draretec.colleges.data.models.RoomOption
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.repository.AttendanceRepository
import com.draretec.colleges.data.repository.ScheduleRepository
import com.draretec.colleges.utils.NetworkUtils
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Hilt supplies every dependency. uploadManager and dataLoadStatusManager are public so the screen
 * can call or observe them directly instead of going through this class.
 */
@HiltViewModel
class ScheduleViewModel @Inject constructor(
    private val scheduleRepository: ScheduleRepository,
    private val attendanceRepository: AttendanceRepository,
    private val networkUtils: NetworkUtils,
    private val localLectureDao: LocalLectureDao,
    private val localBuildingDao: LocalBuildingDao,
    private val localRoomDao: LocalRoomDao,
    val uploadManager: AttendanceUploadManager,
    private val attendanceDatabaseManager: AttendanceDatabaseManager,
    val dataLoadStatusManager: DataLoadStatusManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Set on the calling thread before the coroutine starts and cleared in that coroutine's
     * finally block. While it is set, a second call to either schedule loader returns at once, and
     * the request is dropped rather than queued.
     */
    private var isLoadingSchedule = false

    /**
     * Each successful upload calls refreshScheduleAfterSessionChange. That re-reads the local
     * lectures and reloads the schedule with the current show-completed setting, so uploaded items
     * pick up their new state.
     */
    init {
        // Refresh the schedule after a successful upload
        uploadManager.setOnUploadSuccessCallback {
            refreshScheduleAfterSessionChange()
        }
    }

    /**
     * Holds the filtered list with session state already applied. It is replaced as a whole by
     * loadSchedule, loadScheduleFromCache and refreshScheduleAfterAttendance.
     */
    private val _scheduleItems = MutableStateFlow<List<ScheduleItem>>(emptyList())
    val scheduleItems: StateFlow<List<ScheduleItem>> = _scheduleItems.asStateFlow()

    /**
     * A one-shot copy of the local lecture table. Only loadLocalLectures writes it, so it does not
     * follow database changes on its own.
     */
    private val _localLectures = MutableStateFlow<List<LocalLectureEntity>>(emptyList())
    val localLectures: StateFlow<List<LocalLectureEntity>> = _localLectures.asStateFlow()

    /**
     * Written by loadAllStudents, loadStudentsBySection and loadStudentsFromCache. Whichever call
     * finishes last wins. findStudentByBarcode searches this list.
     */
    private val _students = MutableStateFlow<List<Student>>(emptyList())
    val students: StateFlow<List<Student>> = _students.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Null means no error to show. Failed loads set it, and so do the two active-session checks
     * when they refuse to open a tab.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Only toggleShowCompletedItems changes this value. The other reloads read it so they keep the
     * user's current choice.
     */
    private val _showCompletedItems = MutableStateFlow(false)
    val showCompletedItems: StateFlow<Boolean> = _showCompletedItems.asStateFlow()

    /**
     * Builds a new ScheduleState whenever any of the four flows emits. With WhileSubscribed(3 * 60
     * * 1000L), the merge keeps running for 180000 ms after the last collector leaves, so a short
     * screen change does not restart it. Until the first combination, collectors get the default
     * ScheduleState().
     */
    val scheduleState: StateFlow<ScheduleState> = combine(
        _scheduleItems,
        _isLoading,
        _errorMessage,
        _showCompletedItems,
    ) { items, loading, error, showCompleted ->
        ScheduleState(items, loading, error, showCompleted)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(3 * 60 * 1000L),
        initialValue = ScheduleState()
    )

    // Cached filter options
    private var cachedDepartments: List<FilterDepartment> = mutableListOf()
    /**
     * Read by getStagesForDepartment; stays empty until loadFilterOptions has copied options into
     * it.
     */
    private var cachedStages: List<FilterStage> = mutableListOf()
    /**
     * Read by getCoursesForDepartmentAndStage, which filters it by both department and stage.
     */
    private var cachedCourses: List<FilterCourse> = mutableListOf()
    /**
     * Read by getSectionsForDepartmentAndStage.
     */
    private var cachedSections: List<FilterSection> = mutableListOf()
    private var cachedBuildings: List<String> = mutableListOf()

    /**
     * This block can only mark a type as loaded. An empty or missing cache leaves the status as it
     * was and is not reported as a failure.
     */
    init {
        // Mark data types already present in the cache as loaded
        viewModelScope.launch {
            // This local value hides the cachedBuildings field of the same name; the field is not
            // written here.
            val cachedBuildings = scheduleRepository.getCachedBuildings()
            if (!cachedBuildings.isNullOrEmpty()) {
                dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, true, null)
            }

            val cachedFilters = scheduleRepository.getCachedFilterOptions()
            // A cached filter set counts only when it reports success and has at least one
            // department.
            if (cachedFilters?.success == true && cachedFilters.departments.isNotEmpty()) {
                dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
            }

            // Reads the active-only cache, the same variant loadSchedule uses when showCompleted
            // is false. The status is set only when that cache returns at least one item.
            val cachedScheduleResult = scheduleRepository.getScheduleFromCacheOnly(0)
            if (cachedScheduleResult.isSuccess && cachedScheduleResult.getOrNull()?.data?.isNotEmpty() == true) {
                dataLoadStatusManager.updateLoadStatus(DataType.SCHEDULE, true, null)
            }
        }
    }

    /**
     * Loads the schedule and marks each item with its attendance session state
     */
    fun loadSchedule(showCompleted: Boolean, clearError: Boolean = false) {
        println("🔍 طلب تحميل الجدول - جاري بالفعل: $isLoadingSchedule")
        // A call made while another load is running is ignored, even if it asks for a different
        // showCompleted value.
        if (isLoadingSchedule) {
            println("🔍 تحميل الجدول جاري بالفعل - تجاهل الطلب")
            return
        }

        // The flag is set before launch, so two calls made back to back on the same thread cannot
        // both get past the check.
        isLoadingSchedule = true
        println("🔍 بدء تحميل الجدول")

        viewModelScope.launch {
            try {
                _isLoading.value = true
                // Without clearError, an earlier error stays visible while the reload runs and is
                // replaced only if this load fails too.
                if (clearError) {
                    if (_errorMessage.value != null) {
                        println("🧹 مسح رسالة الخطأ في loadSchedule: ${_errorMessage.value}")
                    }
                    _errorMessage.value = null
                }

                // 1 asks for completed lectures as well, 0 for active ones only
                val result = scheduleRepository.getSchedule(if (showCompleted) 1 else 0)

                // The Result separates transport failures (onFailure) from answers that arrived
                // but report success = false (the else branch).
                result.onSuccess { response ->
                    if (response.success) {
                        // A missing data field is treated as an empty schedule, not as an error.
                        val allScheduleItems = response.data ?: emptyList()

                    // 🔍 فلترة العناصر بناءً على إعداد المستخدم لإظهار المكتملة
                    val scheduleItems = if (showCompleted) {
                        allScheduleItems // إظهار جميع العناصر (نشطة + مكتملة)
                    } else {
                        // إخفاء العناصر المكتملة إلا إذا كانت تستحق العرض رغم الاكتمال
                        allScheduleItems.filter { item ->
                            if (!item.isDone) {
                                true // العناصر غير المكتملة تظهر دائماً
                            } else {
                                // العناصر المكتملة تظهر فقط إذا كانت تستحق العرض رغم الاكتمال
                                item.shouldShowEvenIfCompleted()
                            }
                        }
                    }

                        // ✅ Update the load status and log the success/failure
                        println("🔍 تحميل الجدول: ${scheduleItems.size} عنصر (بعد التصفية)")
                        // A successful but empty schedule is reported as not loaded and carries no
                        // error message.
                        dataLoadStatusManager.updateLoadStatus(
                            dataType = DataType.SCHEDULE,
                            isLoaded = scheduleItems.isNotEmpty(),
                            errorMessage = null
                        )

                        // For each item, the two repository lookups run one after the other. An
                        // item with N lectures costs 2·N suspending calls before anything is
                        // published.
                        val scheduleItemsWithSessionState = scheduleItems.map { item ->
                            val hasEndedSession = attendanceRepository.hasEndedSession(item.id)
                            val hasActiveSession = attendanceRepository.hasActiveSession(item.id)

                            println("🔍 تحديث حالة المحاضرة: ${item.courseTitle} - نشطة: $hasActiveSession, منتهية: $hasEndedSession")

                            // Ended takes precedence over active. An item the repository reports
                            // as both ended and active shows as ended only.
                            when {
                                hasEndedSession -> item.copy(isSessionEnded = true, isSessionActive = false)
                                hasActiveSession -> item.copy(isSessionEnded = false, isSessionActive = true)
                                else -> item.copy(isSessionEnded = false, isSessionActive = false)
                            }
                        }

                        println("🔍 تحديث الجدول: ${scheduleItemsWithSessionState.size} عنصر")
                        // The list is published only after every item has been annotated, so the
                        // screen never sees a half-updated schedule.
                        _scheduleItems.value = scheduleItemsWithSessionState
                    } else {
                        // This fallback text is used when the server gives no message of its own.
                        val apiError = response.message ?: "فشل في جلب الجدول"
                        // On failure the previous schedule list is kept. Only the error and the
                        // load status change.
                        _errorMessage.value = apiError

                        dataLoadStatusManager.updateLoadStatus(
                            dataType = DataType.SCHEDULE,
                            isLoaded = false,
                            errorMessage = apiError
                        )
                    }
                }.onFailure { exception ->
                    _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(exception)

                    // The same user-facing text goes to both the error flow and the SCHEDULE load
                    // status.
                    dataLoadStatusManager.updateLoadStatus(
                        dataType = DataType.SCHEDULE,
                        isLoaded = false,
                        errorMessage = networkUtils.getUserFriendlyErrorMessage(exception)
                    )
                }

                // This is reached after either branch of the Result, so the spinner is cleared
                // whether the load succeeded or failed.
                _isLoading.value = false
            } finally {
                // Short delay before new requests are allowed
                delay(100)
                println("🔍 انتهاء تحميل الجدول - إعادة تعيين isLoadingSchedule")
                // Requests that arrive during the 100 ms delay above are still dropped by the
                // guard.
                isLoadingSchedule = false
            }
        }
    }

    /**
     * تحميل بيانات الجدول من الكاش
     * إذا لم تتوفر البيانات في الكاش وكان الاتصال متاحاً يتم تحميلها من الخادم
     */
    fun loadScheduleFromCache(showCompleted: Boolean) {
        println("🔍 طلب تحميل الجدول من الكاش - جاري بالفعل: $isLoadingSchedule")
        // منع الاستدعاءات المتكررة
        if (isLoadingSchedule) {
            println("🔍 تحميل الجدول من الكاش جاري بالفعل - تجاهل الطلب")
            return
        }
        isLoadingSchedule = true
        println("🔍 بدء تحميل الجدول من الكاش")

        viewModelScope.launch {
            try {
                // Cache reads are shown without the loading indicator.
                _isLoading.value = false
                // Unlike loadSchedule, this always clears the current error before reading.
                _errorMessage.value = null

                // طلب محلي فقط من الكاش
                val result = scheduleRepository.getScheduleFromCacheOnly(if (showCompleted) 1 else 0)

                if (result.isSuccess) {
                    // This cannot throw here, because isSuccess was checked just above.
                    val response = result.getOrThrow()
                    var filteredSchedule = response.data ?: emptyList()

                    // تصفية العناصر إذا لم يتم طلب إظهار المكتملة
                    if (!showCompleted) {
                        filteredSchedule = filteredSchedule.filter { item ->
                            when {
                                // This keeps the same rule as loadSchedule: a done item stays only
                                // when shouldShowEvenIfCompleted returns true.
                                item.isDone && !item.shouldShowEvenIfCompleted() -> false
                                else -> true
                            }
                        }
                    }
                    println("🔍 تحميل الجدول من الكاش: ${filteredSchedule.size} عنصر (بعد التصفية)")
                    
                    // إذا كان هناك بيانات محملة
                    if (filteredSchedule.isNotEmpty()) {
                        // A non-empty result marks the schedule loaded. An empty one leaves the
                        // status as it was instead of marking it failed.
                        dataLoadStatusManager.updateLoadStatus(DataType.SCHEDULE, true, null)
                    }

                    // تحديث حالة المحاضرات بناءً على الجلسات المحفوظة
                    val updatedSchedule = filteredSchedule.map { item ->
                        val isEnded = attendanceRepository.hasEndedSession(item.id)
                        val isActive = attendanceRepository.hasActiveSession(item.id)
                        println("🔍 تحديث حالة المحاضرة من الكاش: ${item.courseTitle} (${item.id}) - نشطة: $isActive, منتهية: $isEnded")
                        
                        // Same precedence as loadSchedule: an ended session wins over an active
                        // one.
                        when {
                            isEnded -> item.copy(
                                isSessionActive = false,
                                isSessionEnded = true
                            )
                            isActive -> item.copy(
                                isSessionActive = true,
                                isSessionEnded = false
                            )
                            else -> item.copy(
                                isSessionActive = false,
                                isSessionEnded = false
                            )
                        }
                    }

                    println("🔍 تحديث الجدول من الكاش: ${updatedSchedule.size} عنصر")
                    _scheduleItems.value = updatedSchedule

                    println("✅ تم تحميل بيانات الجدول من الكاش: ${updatedSchedule.size} عنصر")
                }

                // A cache miss with no network leaves the current list and error untouched and
                // only logs.
                result.onFailure { error ->
                    println("⚠️ لا توجد بيانات الجدول في الكاش بعد: ${error.message}")
                    
                    // إذا فشل التحميل من الكاش ولكن يمكننا جلبها من الخادم
                    if (networkUtils.isNetworkAvailable()) {
                        // This load holds the flag loadSchedule checks, so release it first.
                        isLoadingSchedule = false
                        // clearError is false because this function already cleared the error when
                        // it started.
                        loadSchedule(showCompleted, clearError = false)
                    }
                }
                _isLoading.value = false
            } finally {
                // إعادة تعيين حالة التحميل في النهاية
                delay(100)
                println("🔍 انتهاء تحميل الجدول من الكاش - إعادة تعيين isLoadingSchedule")
                isLoadingSchedule = false
            }
        }
    }
    
    /**
     * تحميل قائمة الطلاب من الكاش
     */
    fun loadStudentsFromCache() {
        // This uses the same repository call as loadAllStudents but does not touch isLoading or
        // errorMessage. A failure only logs and keeps the current student list.
        viewModelScope.launch {
            val result = scheduleRepository.getAllStudents()
            
            result.onSuccess { response ->
                _students.value = response.data ?: emptyList()
                println("✅ تم تحميل بيانات الطلاب من الكاش: ${response.data?.size ?: 0} طالب")
            }
            
            result.onFailure { error ->
                println("⚠️ فشل في تحميل بيانات الطلاب من الكاش: ${error.message}")
            }
        }
    }

    // تحديث البيانات في الخلفية
    fun refreshDataInBackground(showCompleted: Boolean) {
        // Both calls launch their own coroutines and return at once. The success log therefore
        // prints before either load finishes, and the catch only sees errors raised while
        // launching them.
        viewModelScope.launch {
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
        // loadSchedule launches its own coroutine, so the wrapping adds nothing to ordering. The
        // shared guard still applies, and existing errors are kept.
        viewModelScope.launch {
            loadSchedule(showCompleted, false)
        }
    }



    /**
     * Shows the spinner and clears the error, then replaces the student list on success or sets a
     * user-facing error on failure. On failure the old list stays.
     */
    fun loadAllStudents() {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            val result = scheduleRepository.getAllStudents()

            if (result.isSuccess) {
                // The !! cannot fail here, because isSuccess was checked just above.
                val response = result.getOrNull()!!
                _students.value = response.data ?: emptyList()
            }

            result.exceptionOrNull()?.let { exception ->
                _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(exception)
            }

            _isLoading.value = false
        }
    }

    /**
     * Same flow as loadAllStudents, but it asks for one section. It writes the same _students
     * list, so it replaces whatever was loaded before.
     */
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
        // The flag flips first, so loadSchedule receives the new value. The error is not cleared
        // because clearError defaults to false.
        _showCompletedItems.value = !_showCompletedItems.value
        loadSchedule(_showCompletedItems.value)
    }


    /**
     * Answers synchronously from uploadManager's own bookkeeping for this schedule id.
     */
    fun hasAttendanceFile(scheduleId: String): Boolean {
        return uploadManager.hasAttendanceFile(scheduleId)
    }

    fun isScheduleUploaded(scheduleId: String): Boolean {
        return uploadManager.isScheduleUploaded(scheduleId)
    }

    /**
     * The pair from uploadSpecificSession is passed to onResult unchanged. onResult runs on
     * viewModelScope's dispatcher after the upload returns.
     */
    fun uploadAttendanceFile(
        scheduleId: String,
        forceUpload: Boolean = false,
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            val result = uploadManager.uploadSpecificSession(scheduleId, forceUpload)
            onResult(result.first, result.second)
        }
    }

    // ==========================================
    // Auto Upload & Pending Uploads
    // ==========================================

    fun checkForPendingUploads() {
        // This and the next three methods pass straight through to uploadManager and add no state
        // of their own.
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
        // A linear search over the currently loaded students for an exact, case-sensitive barcode
        // match. It returns the first match, or null when none matches or no students are loaded
        // yet.
        return _students.value.find { it.barcode == barcode }
    }

    /**
     * تحديث الجدول بعد تغيير حالة الجلسة
     */
    fun refreshScheduleAfterSessionChange() {
        // Both calls launch their own coroutines, so the local reload and the schedule reload are
        // not ordered. The schedule reload is skipped if a schedule load already holds the guard.
        viewModelScope.launch {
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
     * Results go to the callback. The default no-op callback lets callers start the fetch without
     * handling the outcome.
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

    /**
     * Passes the restore result pair to onComplete unchanged.
     */
    fun restoreBackup(courseId: String, fileName: String, onComplete: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = uploadManager.restoreBackup(courseId, fileName)
            onComplete(result.first, result.second)
        }
    }

    /**
     * Starts an on-demand backup of the local sessions and passes its result pair to onComplete.
     */
    fun backupLocalSessionsNow(onComplete: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val result = uploadManager.backupLocalSessionsToServer()
            onComplete(result.first, result.second)
        }
    }


    /**
     * runBlocking holds the calling thread until the repository answers. Any exception becomes
     * false, so false can mean either "no active session" or "the check failed".
     */
    fun hasActiveSession(scheduleId: String): Boolean {
        return try {
            runBlocking {
                attendanceRepository.hasActiveSession(scheduleId)
            }
        } catch (e: Exception) {
            println("❌ فشل في التحقق من الجلسة النشطة: ${e.message}")
            false
        }
    }

    /**
     * Same blocking pattern as hasActiveSession. A failed check also reads as false.
     */
    fun hasEndedSession(scheduleId: String): Boolean {
        return try {
            runBlocking {
                attendanceRepository.hasEndedSession(scheduleId)
            }
        } catch (e: Exception) {
            println("❌ فشل في التحقق من الجلسة المنتهية: ${e.message}")
            false
        }
    }

    /**
     * Does the same as clearScheduleError, without the log line.
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Re-checks the session state of the items already shown, without fetching anything. All other
     * fields stay as they were, and an empty list stays empty.
     */
    fun refreshScheduleAfterAttendance() {
        viewModelScope.launch {
            val currentItems = _scheduleItems.value
            val updatedItems = currentItems.map { item ->
                val hasEnded = attendanceRepository.hasEndedSession(item.id)
                val hasActive = attendanceRepository.hasActiveSession(item.id)

                when {
                    // Same precedence as the loaders: ended over active.
                    hasEnded -> item.copy(isSessionActive = false, isSessionEnded = true)
                    hasActive -> item.copy(isSessionActive = true, isSessionEnded = false)
                    else -> item.copy(isSessionActive = false, isSessionEnded = false)
                }
            }
            _scheduleItems.value = updatedItems
        }
    }

    fun endAttendanceSession(scheduleId: String) {
        viewModelScope.launch {
            try {
                // If the repository refuses to end the session, nothing else runs: no end note, no
                // reminder change, no refresh and no backup.
                val ended = attendanceRepository.endAttendanceSession(scheduleId)
                if (!ended) {
                    println("❌ فشل في إنهاء جلسة الحضور: $scheduleId")
                    return@launch
                }

                // The end note is stamped with the device's current time.
                attendanceRepository.addSessionEndNote(scheduleId, Date())

                // ✅ إلغاء تذكير الجلسة الحالية
                ActiveSessionReminderWorker.cancel(context)
                if (!attendanceDatabaseManager.hasAnyActiveSession()) {
                    ActiveSessionReminderWorker.cancel(context)
                }
                // ✅ تحديث واجهة المستخدم
                refreshScheduleAfterSessionChange()

                // ✅ النسخ الاحتياطي فوراً بعد إنهاء الجلسة عبر الجدول
                println("📤 بدء النسخ الاحتياطي التلقائي بعد إنهاء الجلسة من الجدول...")
                // The backup result is not checked. A failed backup still reaches the success log
                // below.
                uploadManager.backupLocalSessionsToServer()

                println("✅ تم إنهاء جلسة الحضور من صفحة الجدول: $scheduleId")
            } catch (e: Exception) {
                println("❌ خطأ في إنهاء جلسة الحضور: ${e.message}")
            }
        }
    }

    /**
     * Check for active sessions in other schedules before opening attendance
     */
    suspend fun checkForActiveSessionsAndOpenAttendance(scheduleItem: ScheduleItem): Boolean {
        // Only sessions in other schedules block the tab. An active session in this same schedule
        // is allowed. When blocked, the reason goes to errorMessage and false is returned.
        val currentScheduleId = scheduleItem.id

        // Check for active sessions in other schedules
        val hasOtherActiveSessions = checkForOtherActiveSessions(currentScheduleId)

        if (hasOtherActiveSessions) {
            val errorMsg = "لا يمكن فتح تبويبة الحضور - توجد جلسة نشطة أخرى. يرجى إنهاء الجلسة النشطة أولاً."
            println("❌ لا يمكن فتح تبويبة الحضور - توجد جلسة نشطة أخرى")
            _errorMessage.value = errorMsg
            println("📝 تم تعيين رسالة الخطأ: ${_errorMessage.value}")
            return false
        }

        println("✅ يمكن فتح تبويبة الحضور")
        return true
    }

    /**
     * Check for active sessions in other schedules before opening latecomers
     */
    suspend fun checkForActiveSessionsAndOpenLatecomers(scheduleItem: ScheduleItem): Boolean {
        // Same rule as the attendance check, with its own error text for the latecomers tab.
        val currentScheduleId = scheduleItem.id

        // Check for active sessions in other schedules
        val hasOtherActiveSessions = checkForOtherActiveSessions(currentScheduleId)

        if (hasOtherActiveSessions) {
            val errorMsg = "لا يمكن فتح تبويبة المتأخرين - توجد جلسة نشطة أخرى. يرجى إنهاء الجلسة النشطة أولاً."
            println("❌ لا يمكن فتح تبويبة المتأخرين - توجد جلسة نشطة أخرى")
            _errorMessage.value = errorMsg
            println("📝 تم تعيين رسالة الخطأ: ${_errorMessage.value}")
            return false
        }

        println("✅ يمكن فتح تبويبة المتأخرين")
        return true
    }

    /**
     * Helper function to check for active sessions in other schedules
     */
    private suspend fun checkForOtherActiveSessions(currentScheduleId: String): Boolean {
        // Candidate schedules come from file names, not from the repository. For example,
        // "abc.txt" in the Attendance folder is checked as schedule "abc". A schedule without such
        // a file is never checked.
        return try {
            val attendanceDir = File(context.getExternalFilesDir(null), "Attendance")
            // With no Attendance folder there is nothing to compare against, so nothing blocks.
            if (!attendanceDir.exists()) return false

            val attendanceFiles = attendanceDir.listFiles { file ->
                file.name.endsWith(".txt")
            } ?: return false

            for (file in attendanceFiles) {
                val scheduleId = file.nameWithoutExtension

                // Skip the current schedule
                if (scheduleId == currentScheduleId) continue

                // Check if this schedule has an active session
                val hasActiveSession = attendanceRepository.hasActiveSession(scheduleId)
                // The loop stops at the first other schedule that has an active session.
                if (hasActiveSession) {
                    println("⚠️ تم العثور على جلسة نشطة في المحاضرة: $scheduleId")
                    return true
                }
            }

            false
        } catch (e: Exception) {
            println("❌ خطأ في فحص الجلسات النشطة الأخرى: ${e.message}")
            false
        }
    }

    /**
     * Clear schedule error
     */
    fun clearScheduleError() {
        println("🧹 مسح رسالة الخطأ")
        _errorMessage.value = null
    }

    fun loadFilterOptions(
        onResult: (List<FilterDepartment>, List<FilterStage>, List<FilterCourse>, List<FilterSection>) -> Unit
    ) {
        // onResult can be called twice: first with the cached options, then with the server's.
        // shownCache records that the cache was already delivered, so the fallbacks below do not
        // send the same cached lists a second time.
        viewModelScope.launch {
            var shownCache = false
            try {
                // Show the locally cached options first, then refresh from the server
                val local = scheduleRepository.getCachedFilterOptions()
                // The cache is shown even with zero departments, but it marks FILTERS loaded only
                // when it has at least one department.
                if (local != null && local.success) {
                    cachedDepartments = local.departments.toMutableList()
                    cachedStages = local.stages.toMutableList()
                    cachedCourses = local.courses.toMutableList()
                    cachedSections = local.sections.toMutableList()
                    onResult(local.departments, local.stages, local.courses, local.sections)
                    shownCache = true
                    if (local.departments.isNotEmpty()) dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                }

                val remote = scheduleRepository.getFilterOptions()
                // isSuccessful reflects the HTTP status. resp.success below is the server's own
                // flag inside the body.
                if (remote.isSuccessful) {
                    val resp = remote.body()
                    if (resp != null && resp.success) {
                        cachedDepartments = resp.departments.toMutableList()
                        cachedStages = resp.stages.toMutableList()
                        cachedCourses = resp.courses.toMutableList()
                        cachedSections = resp.sections.toMutableList()
                        onResult(resp.departments, resp.stages, resp.courses, resp.sections)
                        // A successful server answer marks FILTERS loaded even when its department
                        // list is empty.
                        dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                    } else {
                        val err = resp?.message ?: "فشل تحميل الفلاتر"
                        // This reads the cache again. Unlike the first read, it does not require
                        // fallback.success.
                        val fallback = scheduleRepository.getCachedFilterOptions()
                        // If the cache was already delivered, onResult is not called again. The
                        // cached lists stay in the fields, and FILTERS is reported not loaded with
                        // the server's message.
                        if (fallback != null && !shownCache) {
                            cachedDepartments = fallback.departments.toMutableList()
                            cachedStages = fallback.stages.toMutableList()
                            cachedCourses = fallback.courses.toMutableList()
                            cachedSections = fallback.sections.toMutableList()
                            onResult(fallback.departments, fallback.stages, fallback.courses, fallback.sections)
                            if (fallback.departments.isNotEmpty()) {
                                dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                            } else {
                                dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, false, err)
                            }
                        } else {
                            dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, false, err)
                        }
                    }
                } else {
                    // HTTP-level failure: the same cache fallback, but the status uses a fixed
                    // message instead of one from the server.
                    val fallback = scheduleRepository.getCachedFilterOptions()
                    if (fallback != null && !shownCache) {
                        cachedDepartments = fallback.departments.toMutableList()
                        cachedStages = fallback.stages.toMutableList()
                        cachedCourses = fallback.courses.toMutableList()
                        cachedSections = fallback.sections.toMutableList()
                        onResult(fallback.departments, fallback.stages, fallback.courses, fallback.sections)
                        // An empty fallback department list sends the lists to onResult but leaves
                        // the FILTERS status unchanged.
                        if (fallback.departments.isNotEmpty()) dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                    } else {
                        dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, false, "فشل تحميل الفلاتر")
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the network call, and any thrown inside onResult, end up here.
                println("❌ Error loading filter options: ${e.message}")
                val fallback = scheduleRepository.getCachedFilterOptions()
                if (fallback != null && !shownCache) {
                    cachedDepartments = fallback.departments.toMutableList()
                    cachedStages = fallback.stages.toMutableList()
                    cachedCourses = fallback.courses.toMutableList()
                    cachedSections = fallback.sections.toMutableList()
                    onResult(fallback.departments, fallback.stages, fallback.courses, fallback.sections)
                    if (fallback.departments.isNotEmpty()) dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
                } else {
                    dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, false, e.message ?: "خطأ في تحميل الفلاتر")
                }
            }
        }
    }

    /**
     * Returns an empty list until loadFilterOptions has filled cachedStages.
     */
    fun getStagesForDepartment(departmentId: String): List<FilterStage> {
        return cachedStages.filter { it.departmentId == departmentId }
    }

    /**
     * A course must match both the department and the stage.
     */
    fun getCoursesForDepartmentAndStage(departmentId: String, stageId: String): List<FilterCourse> {
        return cachedCourses.filter { it.departmentId == departmentId && it.stageId == stageId }
    }

    /**
     * Matches on stageId alone.
     */
    fun getSectionsForDepartmentAndStage(departmentId: String, stageId: String): List<FilterSection> {
        return cachedSections.filter { it.stageId == stageId }
    }

    fun loadBuildings(onResult: (List<String>) -> Unit) {
        // onResult can be called twice: once with a non-empty cache, then with the server result
        // or with an empty list on failure.
        viewModelScope.launch {
            try {
                val cached = scheduleRepository.getCachedBuildings()
                // An empty cache is not delivered and does not change the status.
                cached?.takeIf { it.isNotEmpty() }?.let {
                    onResult(it)
                    dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, true, null)
                }
                
                scheduleRepository.getBuildings().onSuccess { buildings ->
                    onResult(buildings)
                    // A successful server answer counts as loaded only when it has at least one
                    // building.
                    dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, buildings.isNotEmpty(), null)
                }.onFailure { error ->
                    println("❌ Error loading buildings: ${error.message}")
                    // The callback gets an empty list even if the cached list was delivered just
                    // before.
                    onResult(emptyList())
                    val msg = error.message ?: "خطأ في تحميل المباني"
                    if (cached.isNullOrEmpty()) {
                        dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, false, msg)
                    } else {
                        // When the cache was delivered, BUILDINGS stays loaded but keeps the
                        // server's error message.
                        dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, true, msg)
                    }
                }
            } catch (e: Exception) {
                // The catch only updates the status when there is no cache. With a cached list,
                // the earlier status stands.
                println("❌ Error loading buildings: ${e.message}")
                onResult(emptyList())
                val cached = scheduleRepository.getCachedBuildings()
                if (cached.isNullOrEmpty()) {
                    val msg = e.message ?: "خطأ في تحميل المباني"
                    dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, false, msg)
                }
            }
        }
    }

    /**
     * تحميل الفلاترز والمباني مسبقاً
     */
    private fun preloadFilterOptionsAndBuildings() {
        viewModelScope.launch {
            try {
                // تحميل الفلاترز في الخلفية
                loadFilterOptions { departments, stages, courses, sections ->
                    println("✅ تم تحميل مسبقاً: ${departments.size} قسم، ${stages.size} مرحلة")
                }

                // تحميل المباني في الخلفية
                loadBuildings { buildings ->
                    println("✅ تم تحميل مسبقاً: ${buildings.size} مبنى")
                }
            } catch (e: Exception) {
                println("❌ خطأ في التحميل المسبق للفلاترز/المباني: ${e.message}")
            }
        }
    }

    fun loadRoomsForBuilding(building: String, onResult: (List<RoomOption>) -> Unit) {
        // Server rooms are merged with the rooms created on this device. The fallbacks use local
        // rooms only.
        viewModelScope.launch {
            try {
                // Try to load from API
                val response = scheduleRepository.getRooms(building)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        val apiRooms = body.rooms
                        val localRooms = getLocalRoomsForBuilding(building)
                        // Duplicates are matched by the (name, building) pair, and the first
                        // entry, always the server's, is kept. For example, server (101, A) plus
                        // local (101, A) and (102, A) gives server 101 and local 102.
                        val rooms = (apiRooms + localRooms).distinctBy { it.name to it.building }
                        onResult(rooms)
                        dataLoadStatusManager.updateLoadStatus(DataType.ROOMS, rooms.isNotEmpty(), null)
                    } else {
                        val errorMsg = body?.message ?: "فشل في جلب القاعات"
                        // Fallback to local rooms
                        val localRooms = getLocalRoomsForBuilding(building)
                        onResult(localRooms)
                        // The error message is attached only when no local rooms exist to show
                        // instead.
                        dataLoadStatusManager.updateLoadStatus(DataType.ROOMS, localRooms.isNotEmpty(), if(localRooms.isEmpty()) errorMsg else null)
                    }
                } else {
                    // Fallback to local rooms
                    val localRooms = getLocalRoomsForBuilding(building)
                    onResult(localRooms)
                    // A non-empty local list leaves the ROOMS status as it was.
                    if (localRooms.isEmpty()) {
                        dataLoadStatusManager.updateLoadStatus(DataType.ROOMS, false, "فشل في جلب القاعات")
                    }
                }
            } catch (e: Exception) {
                println("❌ Error loading rooms: ${e.message}")
                // getLocalRoomsForBuilding catches its own errors, so this fallback returns an
                // empty list rather than throwing again.
                val localRooms = getLocalRoomsForBuilding(building)
                onResult(localRooms)
                if (localRooms.isEmpty()) {
                    dataLoadStatusManager.updateLoadStatus(DataType.ROOMS, false, e.message ?: "خطأ في تحميل القاعات")
                }
            }
        }
    }

    // ========== Local Items Creation Methods ==========

    fun createLocalLecture(
        courseName: String,
        courseCode: String,
        departmentName: String,
        stageName: String?,
        sectionNames: List<String>,
        shift: String?,
        lectureType: String?,
        weekday: Int,
        startTime: String,
        durationMinutes: Int,
        lectureNumber: Int,
        roomName: String?,
        customDate: Date?
    ): String? {
        // The id is returned before the row exists, because the insert runs later in
        // viewModelScope. The try only covers building the entity. Errors from insertLecture
        // happen inside the launched coroutine and never turn into a null return.
        return try {
            // The "local_" prefix marks the lecture as device-only. deleteSession and
            // deleteScheduleItem pass such ids straight to the DAO.
            val id = "local_${UUID.randomUUID()}"
            val now = System.currentTimeMillis()
            // The section list is stored as one JSON array string. For example, ["A", "B"] becomes
            // ["A","B"] in sectionNamesJson.
            val sectionNamesJson = Gson().toJson(sectionNames)

            // The unnamed null fills the constructor parameter at that position, between
            // lectureNumber and roomName. customDate is stored as epoch milliseconds, or null when
            // no date is set.
            val entity = LocalLectureEntity(
                id = id,
                courseName = courseName,
                courseCode = courseCode,
                departmentName = departmentName,
                stageName = stageName,
                sectionNamesJson = sectionNamesJson,
                shift = shift,
                lectureType = lectureType,
                weekday = weekday,
                startTime = startTime,
                durationMinutes = durationMinutes,
                lectureNumber = lectureNumber,
                null,
                roomName = roomName,
                customDate = customDate?.time,
                createdAt = now,
                updatedAt = now
            )
            // Log the customDate value for debugging
            val customDateStr = customDate?.let {
                // The formatted date is used only in the log line below.
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(it)
            }
            Log.d("ScheduleViewModel", "إنشاء محاضرة محلية: id=$id, customDate=$customDateStr, customDate.timestamp=${customDate?.time}")

            viewModelScope.launch {
                // The insert and the reload run in one coroutine, so the reload sees the new row.
                localLectureDao.insertLecture(entity)
                loadLocalLectures()
            }
            println("✅ Created local lecture: $id")
            id
        } catch (e: Exception) {
            println("❌ Error creating local lecture: ${e.message}")
            null
        }
    }

    fun createLocalBuilding(name: String): String? {
        return try {
            // Returns the id before the insert finishes. Nothing is reloaded afterwards, so
            // callers must re-query to see the building.
            val id = "local_building_${UUID.randomUUID()}"
            val now = System.currentTimeMillis()

            val entity = LocalBuildingEntity(
                id = id,
                name = name,
                createdAt = now,
                updatedAt = now
            )

            viewModelScope.launch {
                localBuildingDao.insertBuilding(entity)
            }
            id
        } catch (e: Exception) {
            println("❌ Error creating local building: ${e.message}")
            null
        }
    }

    /**
     * A room without explicit values gets capacity 30, type "theoretical" and no floor. As with
     * the other creators, the id is returned before the row is written.
     */
    fun createLocalRoom(
        name: String,
        building: String,
        capacity: Int = 30,
        roomType: String = "theoretical",
        floor: String? = null
    ): String? {
        return try {
            val id = "local_room_${UUID.randomUUID()}"
            val now = System.currentTimeMillis()

            val entity = LocalRoomEntity(
                id = id,
                name = name,
                building = building,
                capacity = capacity,
                roomType = roomType,
                floor = floor,
                createdAt = now,
                updatedAt = now
            )

            viewModelScope.launch {
                localRoomDao.insertRoom(entity)
            }
            id
        } catch (e: Exception) {
            println("❌ Error creating local room: ${e.message}")
            null
        }
    }

    /**
     * first() takes the DAO Flow's current value once and returns only the building names. Any
     * error gives an empty list.
     */
    suspend fun getAllLocalBuildings(): List<String> {
        return try {
            localBuildingDao.getAllBuildings().first().map { it.name }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Errors from the database manager are turned into an empty list.
     */
    suspend fun getAllLocalCourseNames(): List<String> {
        return try {
            attendanceDatabaseManager.getAllLocalCourseNames()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Maps the stored room rows to the RoomOption model that loadRoomsForBuilding merges with
     * server rooms. Any error gives an empty list.
     */
    suspend fun getLocalRoomsForBuilding(building: String): List<RoomOption> {
        return try {
            localRoomDao.getRoomsByBuilding(building).map { entity ->
                com.draretec.colleges.data.models.RoomOption(
                    id = entity.id,
                    name = entity.name,
                    building = entity.building,
                    capacity = entity.capacity,
                    roomType = entity.roomType,
                    floor = entity.floor
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    // =================== المحاضرات المحلية ===================

    fun loadLocalLectures() {
        viewModelScope.launch {
            try {
                // first() reads once instead of subscribing. Later inserts and deletes must call
                // this again, which is why the create and delete methods do.
                val localLecturesList = localLectureDao.getAllLectures().first()
                _localLectures.value = localLecturesList
                println("✅ تم تحميل ${localLecturesList.size} محاضرة محلية")
            } catch (e: Exception) {
                println("❌ خطأ في تحميل المحاضرات المحلية: ${e.message}")
                // On failure the list is emptied rather than left holding stale rows.
                _localLectures.value = emptyList()
            }
        }
    }

    fun toScheduleItem(lecture: LocalLectureEntity): ScheduleItem {
        // حساب وقت الانتهاء من startTime + durationMinutes
        val startHourObj = lecture.startTime.split(":").getOrNull(0)?.toIntOrNull() ?: 0
        val startMinObj = lecture.startTime.split(":").getOrNull(1)?.toIntOrNull() ?: 0

        // The session times use today's date at that clock time. They do not use the lecture's
        // weekday or customDate.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, startHourObj)
        calendar.set(Calendar.MINUTE, startMinObj)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val startDate = dateFormat.format(calendar.time)
        // Calendar carries past midnight into the next day. For example, 23:30 plus 60 minutes
        // gives an end date one day later.
        calendar.add(Calendar.MINUTE, lecture.durationMinutes)
        val endDate = dateFormat.format(calendar.time)

        // For example, "9:30" with 90 minutes gives 570 + 90 = 660 minutes, which is 11:00, shown
        // as "9:30 - 11:00". The start is kept as stored, and only the end is zero-padded.
        val totalMinutes = startHourObj * 60 + startMinObj + lecture.durationMinutes
        // The end hour wraps at 24. For example, 23:30 plus 60 minutes is 1470 minutes, which
        // gives 00:30 here.
        val endHour = (totalMinutes / 60) % 24
        val endMin = totalMinutes % 60
        val timeString = "${lecture.startTime} - ${String.format("%02d:%02d", endHour, endMin)}"

        // Local lectures are never marked done and have no student count. The section names are
        // joined with the Arabic comma.
        return ScheduleItem(
            id = lecture.id,
            weekday = lecture.weekday,
            startTime = lecture.startTime,
            durationMinutes = lecture.durationMinutes,
            isDone = false,
            lectureNumber = lecture.lectureNumber,
            roomName = lecture.roomName,
            courseTitle = lecture.courseName,
            courseCode = lecture.courseCode,
            stageName = lecture.stageName,
            sectionName = lecture.sectionNames.joinToString("، "),
            teacherName = lecture.teacherName,
            departmentName = lecture.departmentName,
            studentCount = null,
            formattedTime = timeString,
            shift = lecture.shift,
            sessionStartTime = startDate,
            sessionEndTime = endDate
        )
    }
    // =================== حذف المحاضرات المحلية ===================

    fun deleteLocalLecture(lectureId: String) {
        // Deletes the row, then re-reads the table in the same coroutine so the list reflects the
        // deletion. Failures are only logged.
        viewModelScope.launch {
            try {
                localLectureDao.deleteLectureById(lectureId)
                loadLocalLectures()
            } catch (e: Exception) {
                println("❌ خطأ في حذف المحاضرة المحلية: ${e.message}")
            }
        }
    }

    fun deleteSession(sessionId: String) {
        // Local lectures are stored under their "local_" id, so it is passed on unchanged.
        deleteLocalLecture(sessionId)

    }

    /**
     * Returns true unconditionally; no condition is checked.
     */
    fun canTakeAttendance(): Boolean {
        return true
    }

    /** Used by the schedule's reset button; the schedule is fetched, not listened to. */
    val firebaseManager = FirebaseManager()

    /** The card's delete button: only local lectures are stored on the device. */
    fun deleteScheduleItem(scheduleId: String) = deleteLocalLecture(scheduleId)

    /** Logs the error the screen has just shown; the card stays until the error is cleared. */
    fun onErrorShown() {
        println("📱 تم عرض رسالة الخطأ: ${_errorMessage.value}")
    }

    /** The error card's retry: reload from the server and clear the error. */
    fun startScheduleListening() = loadSchedule(_showCompletedItems.value, clearError = true)
}
