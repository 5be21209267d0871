package com.draretec.colleges.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.database.LocalBuildingDao
import com.draretec.colleges.data.local.database.LocalLectureDao
import com.draretec.colleges.data.local.database.LocalLectureEntity
import com.draretec.colleges.data.local.database.LocalRoomDao
import com.draretec.colleges.data.manager.AttendanceDatabaseManager
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.models.FilterCourse
import com.draretec.colleges.data.models.FilterDepartment
import com.draretec.colleges.data.models.FilterSection
import com.draretec.colleges.data.models.FilterStage
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.repository.AttendanceRepository
import com.draretec.colleges.data.repository.ScheduleRepository
import com.draretec.colleges.utils.NetworkUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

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

    private var isLoadingSchedule = false

    /**
     * Init blocks and property initializers run in textual order, so this callback is registered
     * before the state flows below are created.
     */
    init {
        // Refresh the schedule after a successful upload
        uploadManager.setOnUploadSuccessCallback {
            refreshScheduleAfterSessionChange()
        }
    }

    private val _scheduleItems = MutableStateFlow<List<ScheduleItem>>(emptyList())
    val scheduleItems: StateFlow<List<ScheduleItem>> = _scheduleItems.asStateFlow()

    private val _localLectures = MutableStateFlow<List<LocalLectureEntity>>(emptyList())
    val localLectures: StateFlow<List<LocalLectureEntity>> = _localLectures.asStateFlow()

    private val _students = MutableStateFlow<List<Student>>(emptyList())
    val students: StateFlow<List<Student>> = _students.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _showCompletedItems = MutableStateFlow(false)
    val showCompletedItems: StateFlow<Boolean> = _showCompletedItems.asStateFlow()

    /**
     * Each source is a MutableStateFlow and always holds a value, so combine emits as soon as it
     * is collected; ScheduleState() is shown only before that.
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
    private var cachedStages: List<FilterStage> = mutableListOf()
    private var cachedCourses: List<FilterCourse> = mutableListOf()
    private var cachedSections: List<FilterSection> = mutableListOf()
    private var cachedBuildings: List<String> = mutableListOf()

    init {
        // Mark data types already present in the cache as loaded
        viewModelScope.launch {
            // This local shadows the cachedBuildings property; the property is not updated here.
            val cachedBuildings = scheduleRepository.getCachedBuildings()
            // Null and empty both leave BUILDINGS status untouched rather than setting it to
            // false.
            if (!cachedBuildings.isNullOrEmpty()) {
                dataLoadStatusManager.updateLoadStatus(DataType.BUILDINGS, true, null)
            }

            val cachedFilters = scheduleRepository.getCachedFilterOptions()
            // A missing cache, an unsuccessful result or an empty department list all leave
            // FILTERS status unchanged.
            if (cachedFilters?.success == true && cachedFilters.departments.isNotEmpty()) {
                dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
            }

            val cachedScheduleResult = scheduleRepository.getScheduleFromCacheOnly(0)
            // A failed cache read, null data or an empty list leaves SCHEDULE status unchanged.
            if (cachedScheduleResult.isSuccess && cachedScheduleResult.getOrNull()?.data?.isNotEmpty() == true) {
                dataLoadStatusManager.updateLoadStatus(DataType.SCHEDULE, true, null)
            }
        }
    }

}
