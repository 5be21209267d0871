/*
 * Backs the screens for closed sessions, the attendance of one session, attendance statistics and
 * session backups. State is held in four private mutable state flows, each exposed read-only: the
 * session list, the open session's attendance, the statistics, and the filter option lists. Most
 * actions launch a coroutine in viewModelScope, raise a loading or exporting flag, call a
 * repository that returns a Result, and fold it into a copy of the matching state. After any
 * change to the session list, updateSessionFilters rebuilds the option lists and filterSessions
 * rebuilds filteredSessions. The filter state is also written by the statistics loaders, so the
 * last writer decides which options are shown.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.api.ExportCourse
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.models.AttendanceStatistics
import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.data.repository.ExportSessionsRepository
import com.draretec.colleges.data.repository.SessionsRepository
import com.draretec.colleges.data.repository.deleteSessionResult
import com.draretec.colleges.data.repository.exportAllSessionsResult
import com.draretec.colleges.data.repository.exportAttendanceStatisticsResult
import com.draretec.colleges.data.repository.exportSessionAttendance
import com.draretec.colleges.data.repository.forceUpdateSessionAttendance
import com.draretec.colleges.data.repository.getAttendanceStatistics
import com.draretec.colleges.data.repository.getStatsCourses
import com.draretec.colleges.data.repository.getStatsSections
import com.draretec.colleges.data.repository.getStatsStages
import com.draretec.colleges.data.repository.markSessionAttendance
import com.draretec.colleges.data.repository.updateSession
import com.draretec.colleges.utils.NetworkUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Hilt supplies all five dependencies. attendanceUploadManager is internal rather than private, so
 * code in the same module can call it directly as well as through the backup methods at the end of
 * this class.
 */
@HiltViewModel
class SessionsViewModel @Inject constructor(
    private val sessionsRepository: SessionsRepository,
    private val networkUtils: NetworkUtils,
    private val exportSessionsRepository: ExportSessionsRepository,
    private val preferencesManager: PreferencesManager,
    internal val attendanceUploadManager: AttendanceUploadManager,
) : ViewModel() {

    /**
     * Holds both the full list in sessions and the derived filteredSessions. Every write goes
     * through copy, so toggling isLoading keeps the current lists on screen.
     */
    private val _sessionsState = MutableStateFlow(SessionsState())
    val sessionsState: StateFlow<SessionsState> = _sessionsState.asStateFlow()

    /**
     * Shared by loading, marking, editing and exporting a single session. isLoading and
     * isExporting are separate flags, but all of these actions share one errorMessage slot.
     */
    private val _attendanceState = MutableStateFlow(SessionAttendanceState())
    val attendanceState: StateFlow<SessionAttendanceState> = _attendanceState.asStateFlow()

    /**
     * Holds the loaded statistics and the statistics export URL. The statistics loaders and the
     * statistics export share this flow.
     */
    private val _statisticsState = MutableStateFlow(StatisticsState())
    val statisticsState: StateFlow<StatisticsState> = _statisticsState.asStateFlow()

    /**
     * The stats cascade loaders and updateSessionFilters both write this flow. Each loader has its
     * own loading flag, but they all share one errorMessage.
     */
    private val _filtersState = MutableStateFlow(FiltersState())
    val filtersState: StateFlow<FiltersState> = _filtersState.asStateFlow()

    // User role
    private val _userRole = MutableStateFlow<String?>(null)
    /**
     * Emits null until loadUserRole has read the stored role, so observers must handle a missing
     * role.
     */
    val userRole: StateFlow<String?> = _userRole.asStateFlow()

    // تحميل دور المستخدم
    fun loadUserRole() {
        // The read runs in a coroutine, so the role arrives after this call returns.
        viewModelScope.launch {
            _userRole.value = preferencesManager.getUserRole()
        }
    }

    // تحميل الجلسات المغلقة
    fun loadClosedSessions() {
        viewModelScope.launch {
            // The old error is cleared and the loading flag set, while the previous sessions are
            // kept so the old list stays visible during the fetch.
            _sessionsState.value = _sessionsState.value.copy(isLoading = true, errorMessage = null)

            // When the response has a null sessions list, it is stored as an empty list.
            // updateSessionFilters must run before filterSessions: both read the sessions that
            // were just stored. filterSessions is called with no arguments, so every criterion is
            // empty and filteredSessions becomes the whole list. A failure is turned into text by
            // networkUtils, unlike the force-refresh methods, which show error.message.
            sessionsRepository.getClosedSessionsWithCache().fold(
                onSuccess = { response ->
                    println("📊 SessionsViewModel: تم جلب ${response.sessions?.size ?: 0} جلسة")
                    println("📊 SessionsViewModel: الاستجابة: $response")

                    // التحقق من صحة البيانات وإضافة القيم الافتراضية
                    val sessions = response.sessions ?: emptyList()

                    _sessionsState.value = _sessionsState.value.copy(
                        sessions = sessions,
                        isLoading = false,
                        errorMessage = null
                    )

                    println("📊 SessionsViewModel: تم تحديث الحالة: ${_sessionsState.value.sessions.size} جلسة")

                    // تحديث الفلاتر بعد جلب البيانات
                    updateSessionFilters()
                    // تطبيق الفلاتر الافتراضية
                    filterSessions()
                },
                onFailure = { error ->
                    val errorMessage = networkUtils.getUserFriendlyErrorMessage(error)
                    _sessionsState.value = _sessionsState.value.copy(
                        isLoading = false,
                        errorMessage = errorMessage
                    )
                }
            )
        }
    }

    // إجبار تحديث البيانات من السيرفر
    fun forceRefreshData() {
        // Does the same as loadClosedSessions but goes straight to the server. It resets
        // filteredSessions to the unfiltered list, and on success it also reloads the attendance
        // of any session that is currently open.
        viewModelScope.launch {
            _sessionsState.value = _sessionsState.value.copy(isLoading = true, errorMessage = null)

            // A failure shows the raw error.message, or a fixed fallback text when the message is
            // null.
            sessionsRepository.forceUpdateFromServer().fold(
                onSuccess = { response ->
                    _sessionsState.value = _sessionsState.value.copy(
                        sessions = response.sessions ?: emptyList(),
                        isLoading = false,
                        errorMessage = null
                    )

                    // تحديث الفلاتر بعد جلب البيانات الجديدة
                    updateSessionFilters()
                    // تطبيق الفلاتر الافتراضية
                    filterSessions()

                    // إذا كان هناك جلسة محددة، قم بتحديثها أيضاً
                    val currentSession = _attendanceState.value.session
                    if (currentSession != null) {
                        // This call starts its own coroutine and is not awaited. The attendance
                        // reload toggles attendanceState.isLoading on its own timeline, after
                        // sessionsState has already finished loading.
                        forceRefreshSessionAttendance(currentSession.id)
                    }
                },
                onFailure = { error ->
                    _sessionsState.value = _sessionsState.value.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "خطأ في تحديث البيانات"
                    )
                }
            )
        }
    }

    // تحديث البيانات مع الحفاظ على الفلاتر المحددة
    fun forceRefreshDataWithFilters(
        searchTerm: String,
        departmentFilter: String,
        courseFilter: String,
        sectionFilter: String,
        stageFilter: String
    ) {
        // The ViewModel does not remember the filter values the user chose, so the caller passes
        // them in to have them reapplied after the fetch.
        viewModelScope.launch {
            _sessionsState.value = _sessionsState.value.copy(isLoading = true, errorMessage = null)

            // Reapplies the caller's filters to the fresh list. For example, if stageFilter is "X"
            // and no refreshed session has stageName "X", filteredSessions becomes empty even
            // though sessions is not.
            sessionsRepository.forceUpdateFromServer().fold(
                onSuccess = { response ->
                    _sessionsState.value = _sessionsState.value.copy(
                        sessions = response.sessions ?: emptyList(),
                        isLoading = false,
                        errorMessage = null
                    )

                    // تحديث الفلاتر بعد جلب البيانات الجديدة
                    updateSessionFilters()
                    // إعادة تطبيق الفلاتر الحالية
                    filterSessions(searchTerm, departmentFilter, courseFilter, sectionFilter, stageFilter)

                    // إذا كان هناك جلسة محددة، قم بتحديثها أيضاً
                    val currentSession = _attendanceState.value.session
                    if (currentSession != null) {
                        // Runs in a separate, unawaited coroutine, as in forceRefreshData.
                        forceRefreshSessionAttendance(currentSession.id)
                    }
                },
                onFailure = { error ->
                    _sessionsState.value = _sessionsState.value.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "خطأ في تحديث البيانات"
                    )
                }
            )
        }
    }

    // تحميل حضور الجلسة
    fun loadSessionAttendance(sessionId: String) {
        // Replaces the session header and the student list together; a null student list is stored
        // as empty. Export fields are left untouched. markStudentAttendance and updateSession both
        // call this method to refresh after they write.
        viewModelScope.launch {
            _attendanceState.value = _attendanceState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            // Reads through the repository's cached path, which getSessionAttendanceForEdit also
            // uses.
            sessionsRepository.getSessionAttendanceWithCache(sessionId).fold(
                onSuccess = { response ->
                    _attendanceState.value = _attendanceState.value.copy(
                        session = response.session,
                        students = response.students ?: emptyList(),
                        isLoading = false,
                        errorMessage = null
                    )
                },
                onFailure = { error ->
                    _attendanceState.value = _attendanceState.value.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "خطأ في تحميل حضور الجلسة"
                    )
                }
            )
        }
    }

    // إجبار تحديث حضور الجلسة من السيرفر
    fun forceRefreshSessionAttendance(sessionId: String) {
        // Reloads one session's attendance from the server; the result is handled exactly as in
        // loadSessionAttendance.
        viewModelScope.launch {
            _attendanceState.value = _attendanceState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            // A failure keeps the previous session and students and only sets the error.
            sessionsRepository.forceUpdateSessionAttendance(sessionId).fold(
                onSuccess = { response ->
                    _attendanceState.value = _attendanceState.value.copy(
                        session = response.session,
                        students = response.students ?: emptyList(),
                        isLoading = false,
                        errorMessage = null
                    )
                },
                onFailure = { error ->
                    _attendanceState.value = _attendanceState.value.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "خطأ في تحديث حضور الجلسة"
                    )
                }
            )
        }
    }

    // تحميل الأقسام العلمية للإحصائيات
    fun loadStatsDepartments() {
        // Only the departments flag is raised. errorMessage is not cleared here or on success;
        // clearFiltersError clears it.
        viewModelScope.launch {
            _filtersState.value = _filtersState.value.copy(isLoadingDepartments = true)

            sessionsRepository.getStatsDepartmentsWithCache().fold(
                onSuccess = { departments ->
                    _filtersState.value = _filtersState.value.copy(
                        departments = departments,
                        isLoadingDepartments = false
                    )

                    // إذا كان هناك قسم واحد فقط، سجّل اسمه
                    if (departments.size == 1) {
                        // With exactly one department the code only logs its name. No department
                        // is selected in the state.
                        println("🏢 SessionsViewModel: تم اختيار القسم تلقائياً: ${departments.first().name}")
                    }
                },
                onFailure = { error ->
                    _filtersState.value = _filtersState.value.copy(
                        isLoadingDepartments = false,
                        errorMessage = error.message
                    )
                }
            )
        }
    }

    // تحميل المراحل للإحصائيات
    fun loadStatsStages(departmentId: String) {
        // This is the first step of the cascade department, stage, section, course. Loading the
        // stages empties sections and courses, so options from the previous department cannot stay
        // on screen.
        viewModelScope.launch {
            _filtersState.value = _filtersState.value.copy(isLoadingStages = true)

            // On failure the existing stages, sections and courses stay as they were.
            sessionsRepository.getStatsStages(departmentId).fold(
                onSuccess = { stages ->
                    _filtersState.value = _filtersState.value.copy(
                        stages = stages,
                        sections = emptyList(),
                        courses = emptyList(),
                        isLoadingStages = false
                    )
                },
                onFailure = { error ->
                    _filtersState.value = _filtersState.value.copy(
                        isLoadingStages = false,
                        errorMessage = error.message
                    )
                }
            )
        }
    }

    // تحميل الشعب للإحصائيات
    fun loadStatsSections(stageId: String) {
        // A new stage invalidates the course list, so courses is emptied together with replacing
        // sections.
        viewModelScope.launch {
            _filtersState.value = _filtersState.value.copy(isLoadingSections = true)

            sessionsRepository.getStatsSections(stageId).fold(
                onSuccess = { sections ->
                    _filtersState.value = _filtersState.value.copy(
                        sections = sections,
                        courses = emptyList(),
                        isLoadingSections = false
                    )
                },
                onFailure = { error ->
                    _filtersState.value = _filtersState.value.copy(
                        isLoadingSections = false,
                        errorMessage = error.message
                    )
                }
            )
        }
    }

    // تحميل المواد للإحصائيات
    fun loadStatsCourses(sectionId: String) {
        // This is the last step of the cascade. Only courses is replaced.
        viewModelScope.launch {
            _filtersState.value = _filtersState.value.copy(isLoadingCourses = true)

            sessionsRepository.getStatsCourses(sectionId).fold(
                onSuccess = { courses ->
                    _filtersState.value = _filtersState.value.copy(
                        courses = courses,
                        isLoadingCourses = false
                    )
                },
                onFailure = { error ->
                    _filtersState.value = _filtersState.value.copy(
                        isLoadingCourses = false,
                        errorMessage = error.message
                    )
                }
            )
        }
    }

    // تحميل المواد للإحصائيات حسب القسم والمرحلة
    fun loadStatsCoursesByStage(departmentId: String, stageId: String) {
        // Loads courses by department and stage instead of by section, using the export
        // repository. Its result fills the same courses list as loadStatsCourses, so whichever
        // finishes last wins.
        viewModelScope.launch {
            _filtersState.value = _filtersState.value.copy(isLoadingCourses = true)

            // Each ExportCourse is mapped by position into Course(id, name, code). A null course
            // list becomes an empty list.
            exportSessionsRepository.getCoursesForStage(departmentId, stageId).fold(
                onSuccess = { response ->
                    // Convert from ExportCourse to Course
                    val convertedCourses = response.courses?.map { exportCourse: ExportCourse ->
                        com.draretec.colleges.data.models.Course(exportCourse.id, exportCourse.name, exportCourse.code)
                    } ?: emptyList()

                    _filtersState.value = _filtersState.value.copy(
                        courses = convertedCourses,
                        isLoadingCourses = false
                    )
                },
                onFailure = { error ->
                    _filtersState.value = _filtersState.value.copy(
                        isLoadingCourses = false,
                        errorMessage = error.message
                    )
                }
            )
        }
    }

    // تحميل الإحصائيات
    fun loadAttendanceStatistics(
        departmentId: String,
        stageId: String,
        sectionId: String,
        courseId: String? = null
    ) {
        // courseId defaults to null and is passed on as given to the repository.
        viewModelScope.launch {
            _statisticsState.value = _statisticsState.value.copy(isLoading = true, errorMessage = null)

            // The response fields are copied one by one into an AttendanceStatistics model, so a
            // field the response adds is not shown until it is copied here.
            sessionsRepository.getAttendanceStatistics(departmentId, stageId, sectionId, courseId).fold(
                onSuccess = { response ->
                    _statisticsState.value = _statisticsState.value.copy(
                        statistics = AttendanceStatistics(
                            totalSessions = response.totalSessions,
                            totalStudents = response.totalStudents,
                            averageAttendance = response.averageAttendance,
                            totalOtherSection = response.totalOtherSection,
                            departmentName = response.departmentName,
                            stageName = response.stageName,
                            sectionName = response.sectionName,
                            courseName = response.courseName,
                            students = response.students
                        ),
                        isLoading = false,
                        errorMessage = null
                    )
                },
                onFailure = { error ->
                    _statisticsState.value = _statisticsState.value.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "خطأ في تحميل الإحصائيات"
                    )
                }
            )
        }
    }

    // تصدير حضور الجلسة
    fun exportSessionAttendance(sessionId: String) {
        // errorMessage is not cleared when the export starts. The URL stays in attendanceState
        // until clearExportUrl resets it.
        viewModelScope.launch {
            _attendanceState.value = _attendanceState.value.copy(isExporting = true)

            sessionsRepository.exportSessionAttendance(sessionId).fold(
                onSuccess = { url ->
                    _attendanceState.value = _attendanceState.value.copy(
                        isExporting = false,
                        exportUrl = url
                    )
                },
                onFailure = { error ->
                    _attendanceState.value = _attendanceState.value.copy(
                        isExporting = false,
                        errorMessage = error.message ?: "خطأ في التصدير"
                    )
                }
            )
        }
    }

    // تصدير إحصائيات الحضور
    fun exportAttendanceStatistics(
        departmentId: String,
        stageId: String,
        sectionId: String,
        courseId: String? = null,
        exportType: String = "general",
        selectedStudents: List<String>? = null
    ) {
        // exportType defaults to "general" and selectedStudents to null. Both are passed unchanged
        // to the repository together with the IDs.
        viewModelScope.launch {
            _statisticsState.value = _statisticsState.value.copy(isExporting = true)

            // A success stores the URL in statisticsState, not attendanceState, so callers
            // watching the session export URL do not see it.
            sessionsRepository.exportAttendanceStatisticsResult(departmentId, stageId, sectionId, courseId, exportType, selectedStudents).fold(
                onSuccess = { url ->
                    _statisticsState.value = _statisticsState.value.copy(
                        isExporting = false,
                        exportUrl = url
                    )
                },
                onFailure = { error ->
                    _statisticsState.value = _statisticsState.value.copy(
                        isExporting = false,
                        errorMessage = error.message ?: "خطأ في التصدير"
                    )
                }
            )
        }
    }

    // فلترة الجلسات
    fun filterSessions(
        searchTerm: String = "",
        departmentFilter: String = "",
        courseFilter: String = "",
        sectionFilter: String = "",
        stageFilter: String = ""
    ) {
        // Runs synchronously on the caller's thread, without a coroutine, over whatever sessions
        // are stored at the time of the call.
        val sessions = _sessionsState.value.sessions
        println("🔍 SessionsViewModel: فلترة الجلسات - الأصلية: ${sessions.size}")
        println("🔍 SessionsViewModel: معاملات الفلترة - البحث: '$searchTerm', القسم: '$departmentFilter', المادة: '$courseFilter', الشعبة: '$sectionFilter', المرحلة: '$stageFilter'")

        // An empty searchTerm matches every session. Otherwise it is a case-insensitive substring
        // test across six fields, and a null field never matches. lectureNumber is turned into
        // text first, so the term "3" matches lecture 3 and lecture 13.
        val filtered = sessions.filter { session ->
            val matchesSearch = searchTerm.isEmpty() ||
                    session.courseName?.contains(searchTerm, ignoreCase = true) == true ||
                    session.departmentName?.contains(searchTerm, ignoreCase = true) == true ||
                    session.stageName?.contains(searchTerm, ignoreCase = true) == true ||
                    session.sectionName?.contains(searchTerm, ignoreCase = true) == true ||
                    session.lectureTypeText.contains(searchTerm, ignoreCase = true) ||
                    session.lectureNumber?.toString()?.contains(searchTerm, ignoreCase = true) == true

            // This and the next three filters use exact, case-sensitive equality, unlike the
            // search. A session whose departmentName is null fails any non-empty department
            // filter.
            val matchesDepartment = departmentFilter.isEmpty() ||
                    session.departmentName == departmentFilter

            val matchesCourse = courseFilter.isEmpty() ||
                    session.courseName == courseFilter

            val matchesSection = sectionFilter.isEmpty() ||
                    session.sectionName == sectionFilter

            val matchesStage = stageFilter.isEmpty() ||
                    session.stageName == stageFilter

            // All five tests must pass. For example, with searchTerm "lab" and stageFilter
            // "Second", only sessions of the stage "Second" whose searchable fields contain "lab"
            // remain.
            matchesSearch && matchesDepartment && matchesCourse && matchesSection && matchesStage
        }

        println("🔍 SessionsViewModel: النتيجة المفلترة: ${filtered.size} جلسة")

        // Only filteredSessions is replaced. The full list is left intact, so filters can be
        // reapplied or widened later without fetching again.
        _sessionsState.value = _sessionsState.value.copy(filteredSessions = filtered)
    }

    // تحديث فلاتر الجلسات المغلقة
    fun updateSessionFilters() {
        // Derives the filter options from the session names, because sessions carry names but not
        // IDs.
        val sessions = _sessionsState.value.sessions

        // استخراج أسماء المقررات الفريدة
        val courseNames = sessions.mapNotNull { it.courseName }
            .distinct()
            .map { Course(null, it, null) }

        // استخراج أسماء الشعب الفريدة
        val sectionNames = sessions.mapNotNull { it.sectionName }
            .distinct()
            .map { Section(null, it) }

        // استخراج أسماء المراحل الفريدة
        val stageNames = sessions.mapNotNull { it.stageName }
            .distinct()
            .map { Stage(null, it) }

        // Overwrites any stages, sections and courses that the stats cascade loaded, and wraps
        // each name with null IDs. For example, course names A, B, A and null give the options [A,
        // B], in first-seen order. departments and the loading flags are left alone.
        _filtersState.value = _filtersState.value.copy(
            stages = stageNames,
            sections = sectionNames,
            courses = courseNames
        )

        println("🔧 SessionsViewModel: تم تحديث فلاتر الجلسات - المواد: ${courseNames.size}, الشعب: ${sectionNames.size}, المراحل: ${stageNames.size}")
    }

    /**
     * Each of these clear methods resets one error slot and leaves all other fields as they are.
     */
    fun clearSessionsError() {
        _sessionsState.value = _sessionsState.value.copy(errorMessage = null)
    }

    fun clearAttendanceError() {
        _attendanceState.value = _attendanceState.value.copy(errorMessage = null)
    }

    fun clearStatisticsError() {
        _statisticsState.value = _statisticsState.value.copy(errorMessage = null)
    }

    /**
     * Drops the loaded statistics and their export URL but leaves isLoading and isExporting
     * unchanged.
     */
    fun clearStatisticsData() {
        _statisticsState.value = _statisticsState.value.copy(
            statistics = null,
            errorMessage = null,
            exportUrl = null
        )
    }

    fun clearFiltersError() {
        _filtersState.value = _filtersState.value.copy(errorMessage = null)
    }


    // Clear sections, courses and error
    fun clearEditSessionState() {
        // Keeps departments and stages and empties only the lower cascade levels and the error.
        _filtersState.value = _filtersState.value.copy(sections = emptyList(), courses = emptyList(), errorMessage = null)
    }

    // تصدير جميع الجلسات
    fun exportAllSessions(sessionId: String) {
        // Unlike exportSessionAttendance, this clears the old error before starting. A failure is
        // turned into text by networkUtils.
        viewModelScope.launch {
            _attendanceState.value = _attendanceState.value.copy(isExporting = true, errorMessage = null)

            // The URL goes into attendanceState.exportUrl, the same field that
            // exportSessionAttendance fills, so the newer export replaces the older URL.
            sessionsRepository.exportAllSessionsResult(sessionId).fold(
                onSuccess = { url ->
                    _attendanceState.value = _attendanceState.value.copy(
                        isExporting = false,
                        exportUrl = url
                    )
                },
                onFailure = { error ->
                    val errorMessage = networkUtils.getUserFriendlyErrorMessage(error)
                    _attendanceState.value = _attendanceState.value.copy(
                        isExporting = false,
                        errorMessage = errorMessage
                    )
                }
            )
        }
    }

    // مسح رابط التصدير
    fun clearExportUrl() {
        // Both export flows use a field named exportUrl, so one call resets both of them,
        // whichever export produced the URL.
        _attendanceState.value = _attendanceState.value.copy(exportUrl = null)
        _statisticsState.value = _statisticsState.value.copy(exportUrl = null)
    }

    // تحديث حضور طالب
    fun markStudentAttendance(
        sessionId: String,
        studentId: String,
        status: String,
        note: String? = null,
        isExpelled: Int = 0
    ) {
        // isExpelled is passed as an Int and defaults to 0; note defaults to null.
        viewModelScope.launch {
            _attendanceState.value = _attendanceState.value.copy(isLoading = true, errorMessage = null)

            // A success does not touch the state directly. loadSessionAttendance reloads the
            // session from the repository, and isLoading, set to true above, stays true until that
            // reload clears it. A failure clears isLoading itself.
            sessionsRepository.markSessionAttendance(sessionId = sessionId, studentId = studentId, status = status, note = note, isExpelled = isExpelled).fold(
                onSuccess = { response ->
                    // إعادة تحميل بيانات الجلسة بعد التحديث
                    loadSessionAttendance(sessionId)
                },
                onFailure = { error ->
                    _attendanceState.value = _attendanceState.value.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "خطأ في تحديث الحضور"
                    )
                }
            )
        }
    }

    // Fetch all available students
    suspend fun getAllAvailableStudents(): Result<com.draretec.colleges.data.models.StudentsResponse> {
        // Suspends, so the caller must supply a coroutine. The result goes back to the caller and
        // is not stored in any state flow.
        return sessionsRepository.getAllAvailableStudents()
    }

    // Fetch options for session editing
    suspend fun getSessionEditOptions(): Result<com.draretec.colleges.data.api.SessionEditOptionsResponse> {
        // A suspending pass-through to the repository, with no state change.
        return sessionsRepository.getSessionEditOptions()
    }

    // Fetch session attendance for editing (without overwriting shared attendanceState)
    suspend fun getSessionAttendanceForEdit(sessionId: String): Result<com.draretec.colleges.data.models.SessionAttendanceResponse> {
        // Uses the same cached read as loadSessionAttendance but returns the result to the caller,
        // so the edit screen can load a session without replacing the one shown in
        // attendanceState.
        return sessionsRepository.getSessionAttendanceWithCache(sessionId)
    }

    // Update session data
    fun updateSession(
        sessionId: String,
        date: String? = null,
        courseId: String? = null,
        sectionIds: String? = null,
        shift: String? = null,
        lectureType: String? = null,
        weekday: Int? = null,
        startTime: String? = null,
        endTime: String? = null,
        durationMinutes: Int? = null,
        lectureNumber: Int? = null,
        building: String? = null,
        roomName: String? = null,
        onComplete: (Result<Unit>) -> Unit = {}
    ) {
        // Every null argument is passed on as null to the repository. onComplete defaults to a
        // no-op.
        viewModelScope.launch {
            _attendanceState.value = _attendanceState.value.copy(isLoading = true, errorMessage = null)
            
            // On success loadSessionAttendance starts an unawaited reload, then isLoading is
            // cleared and onComplete runs at once. The reload then raises isLoading again and
            // clears it when done, so onComplete runs before the refreshed data arrives. A failure
            // reports the same error both in the state and through onComplete.
            sessionsRepository.updateSession(sessionId, date, courseId, sectionIds, shift, lectureType, weekday, startTime, endTime, durationMinutes, lectureNumber, building, roomName).fold(
                onSuccess = { response ->
                    // Refresh session data
                    loadSessionAttendance(sessionId)
                    _attendanceState.value = _attendanceState.value.copy(isLoading = false)
                    onComplete(Result.success(Unit))
                },
                onFailure = { error ->
                    _attendanceState.value = _attendanceState.value.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "خطأ في تحديث معلومات الجلسة"
                    )
                    onComplete(Result.failure(error))
                }
            )
        }
    }

    // حذف جلسة
    fun deleteSession(sessionId: String, onComplete: (Result<String>) -> Unit = {}) {
        // No loading flag is raised. A failure leaves every list as it was and is reported only
        // through onComplete.
        viewModelScope.launch {
            // A success removes the id from both lists instead of filtering again, so the current
            // filter result survives. The reduced full list is written back to the repository
            // cache, so a later cached load does not bring the session back. onComplete then
            // receives the server's message.
            sessionsRepository.deleteSessionResult(sessionId).fold(
                onSuccess = { message ->
                    // حذف الجلسة من قائمة الجلسات المحلية
                    val updatedSessions = _sessionsState.value.sessions.filter { it.id != sessionId }
                    val updatedFilteredSessions = _sessionsState.value.filteredSessions.filter { it.id != sessionId }

                    _sessionsState.value = _sessionsState.value.copy(
                        sessions = updatedSessions,
                        filteredSessions = updatedFilteredSessions
                    )

                    // تحديث الكاش
                    sessionsRepository.updateCachedSessions(updatedSessions)

                    onComplete(Result.success(message))
                },
                onFailure = { error ->
                    onComplete(Result.failure(error))
                }
            )
        }
    }

    // ==== Attendance Upload Manager (Backup/Restore) ====

    /**
     * إرسال نسخة احتياطية من الجلسات المحلية إلى السيرفر
     */
    fun backupLocalSessionsNow(onComplete: (Boolean, String) -> Unit = { _, _ -> }) {
        // Touches no state flow. The manager's success flag and message are passed straight to the
        // callback, which runs in viewModelScope.
        viewModelScope.launch {
            val (success, message) = attendanceUploadManager.backupLocalSessionsToServer()
            onComplete(success, message)
        }
    }

    /**
     * جلب المواد التي تحتوي نسخاً احتياطية
     */
    fun fetchBackupCourses(onComplete: (Result<List<AttendanceUploadManager.BackupCourseInfo>>) -> Unit = {}) {
        // The Result from the manager, success or failure, goes to onComplete unchanged.
        viewModelScope.launch {
            onComplete(attendanceUploadManager.fetchBackupCourses())
        }
    }

    /**
     * جلب ملفات النسخ الاحتياطي لمادة معينة
     */
    fun fetchBackupFiles(courseId: String, onComplete: (Result<List<AttendanceUploadManager.BackupFileInfo>>) -> Unit = {}) {
        // Lists the backup files for one course; the Result is passed on to onComplete unchanged.
        viewModelScope.launch {
            onComplete(attendanceUploadManager.fetchBackupFiles(courseId))
        }
    }

    /**
     * استعادة جلسة محددة من ملف النسخ الاحتياطي
     */
    fun restoreBackup(courseId: String, fileName: String, onComplete: (Boolean, String) -> Unit = { _, _ -> }) {
        // Restores from the chosen file and reports the outcome only through onComplete. No
        // session or attendance state is reloaded here.
        viewModelScope.launch {
            val (success, message) = attendanceUploadManager.restoreBackup(courseId, fileName)
            onComplete(success, message)
        }
    }
}
