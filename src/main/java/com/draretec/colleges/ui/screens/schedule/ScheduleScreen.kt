/*
 * Holds the schedule tab's state and wires it up. It collects the view model's flows, remembers
 * every UI state holder, derives the days to show, and sets up pull-to-refresh and the loading
 * effects. It then hands all of it by position to ScheduleScaffoldContent. One effect loads local
 * data and starts monitoring once. The other effects reload or recompute whenever the
 * completed-items toggle, the selected day, the attendance view or a collected list changes.
 * ScheduleScaffoldBody repeats the same argument list into ScheduleScreenContent.
 */
package com.draretec.colleges.ui.screens.schedule

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.data.manager.AttendanceUploadManager.BackupCourseInfo
import com.draretec.colleges.data.manager.AttendanceUploadManager.BackupFileInfo
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Day names indexed by ScheduleItem.weekday (Calendar numbering, Sunday = 1). */
private val DAYS_OF_WEEK = listOf("", "الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت")

/** The schedule tab: holds the screen's state and hands it to ScheduleScaffoldContent. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ScheduleScreen(
    userRole: String? = null,
    viewModel: ScheduleViewModel = hiltViewModel(),
    attendanceViewModel: AttendanceViewModel = hiltViewModel()
) {
    // This is an exact, case-sensitive match after trimming. A null or any other role counts as a
    // non-student, which turns on shouldShowTabs and loadAllStudents below.
    val isStudent = userRole?.trim() == "Student"
    val scope = rememberCoroutineScope()
    val scheduleState = viewModel.scheduleState.collectAsState()
    val students = viewModel.students.collectAsState()
    val localLectures = viewModel.localLectures.collectAsState()
    // Tab index 1 makes shouldUseLocalCoursesForFilter true.
    val selectedTab = remember { mutableStateOf(0) }
    val showCompletedItems = remember { mutableStateOf(false) }
    // Starts on today's weekday, in the same numbering that DAYS_OF_WEEK uses.
    val selectedDay = remember { mutableStateOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) }
    val selectedCourseFilter = remember { mutableStateOf<String?>(null) }
    val localCourseNames = remember { mutableStateOf(emptyList<String>()) }
    val activeSessionIds = remember { mutableStateOf(emptySet<String>()) }
    val selectedScheduleItem = remember { mutableStateOf<ScheduleItem?>(null) }
    val showingAttendanceView = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }
    val shouldUseLocalCoursesForFilter = selectedTab.value == 1
    // The selected day is added so that its button exists even when it has no lectures, and values
    // outside 1..7 are dropped. For example, weekdays 3, 1, 3, 9 with day 5 selected give 1, 3, 5.
    val daysWithLectures = (scheduleState.value.scheduleItems.map { it.weekday } + selectedDay.value).filter { it in 1..7 }.distinct().sorted()
    // Creates an .xlsx document through the system picker; the returned Uri is ignored here.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    ) { _ -> }
    // isRefreshing is set before the coroutine starts, so the indicator shows at once. Nothing
    // here sets it back to false; the holder is passed to ScheduleRefreshAction.
    val pullRefreshState = rememberPullRefreshState(isRefreshing.value, onRefresh = {
        isRefreshing.value = true
        scope.launch {
            ScheduleRefreshAction(isStudent, viewModel, shouldUseLocalCoursesForFilter, showCompletedItems, localCourseNames, isRefreshing).refresh()
        }
    })

    // Runs once per entry into composition, in this order: local course names, local lectures, all
    // students (for non-students only), the resume check, then auto upload monitoring.
    LaunchedEffect(Unit) {
        loadLocalCourseNames(viewModel, localCourseNames)
        viewModel.loadLocalLectures()
        if (!isStudent) viewModel.loadAllStudents()
        viewModel.checkOnAppResume()
        viewModel.startAutoUploadMonitoring()
    }
    // Each keyed effect also runs on first composition, so on entry loadSchedule, the day-change
    // loader and the view-change loader all run once. After that, each one reruns only when its
    // own key changes, for example when completed items are toggled.
    LaunchedEffect(showCompletedItems.value) { loadSchedule(isStudent, viewModel, showCompletedItems) }
    LaunchedEffect(selectedDay.value) { loadScheduleOnDayChange(viewModel, showCompletedItems) }
    LaunchedEffect(showingAttendanceView.value) { loadScheduleOnViewChange(viewModel, showCompletedItems) }
    // Reruns when the collected list is replaced by an unequal one, and recomputes
    // activeSessionIds from it.
    LaunchedEffect(scheduleState.value.scheduleItems) { updateActiveSessionIds(scheduleState, viewModel, activeSessionIds) }
    // Local course names are recomputed on every change to the local lectures flow.
    LaunchedEffect(localLectures.value) { updateLocalCourseNames(viewModel, localCourseNames) }

    // shouldShowTabs is !isStudent and shouldShowLocalLecturesOnly is fixed to false. Each inline
    // remember keeps its state across recompositions because it is called at a fixed position. The
    // arguments are positional, so swapping two MutableState<Boolean> slots would still compile
    // but would silently swap their roles.
    ScheduleScaffoldContent(
        pullRefreshState, viewModel, MaterialTheme.colorScheme, !isStudent, isStudent, daysWithLectures,
        shouldUseLocalCoursesForFilter, exportLauncher, attendanceViewModel, false, selectedTab,
        remember { mutableStateOf(false) }, remember { mutableStateOf(false) }, remember { mutableStateOf(emptyList()) },
        remember { mutableStateOf(false) }, remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
        remember { mutableStateOf("") }, remember { mutableStateOf(false) }, showCompletedItems, selectedDay, DAYS_OF_WEEK,
        scheduleState, localCourseNames, selectedCourseFilter, activeSessionIds, scope, selectedScheduleItem,
        showingAttendanceView, isRefreshing, remember { mutableStateOf(false) }, students,
        remember { mutableStateOf(null) }, remember { mutableStateOf(null) }, remember { mutableStateOf(false) },
        remember { mutableStateOf(false) }, remember { mutableStateOf("") }, remember { mutableStateOf(false) },
        remember { mutableStateOf(emptyList()) }, remember { mutableStateOf(false) }
    ).Content()
}

/** The scaffold's body: the schedule screen content, taking the same states in the same order. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ScheduleScaffoldBody(
    pullRefreshState: PullRefreshState, viewModel: ScheduleViewModel, colorScheme: ColorScheme, shouldShowTabs: Boolean,
    isStudent: Boolean, daysWithLectures: List<Int>, shouldUseLocalCoursesForFilter: Boolean,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>, attendanceViewModel: AttendanceViewModel,
    shouldShowLocalLecturesOnly: Boolean, selectedTab: MutableState<Int>, showCreateLectureDialog: MutableState<Boolean>,
    showRestoreDialog: MutableState<Boolean>, restoreCourses: MutableState<List<BackupCourseInfo>>,
    isLoadingRestoreCourses: MutableState<Boolean>, isBackupLoading: MutableState<Boolean>, isBackupSuccess: MutableState<Boolean>,
    backupMessage: MutableState<String>, showBackupAlert: MutableState<Boolean>, showCompletedItems: MutableState<Boolean>,
    selectedDay: MutableState<Int>, daysOfWeek: List<String>, scheduleState: State<ScheduleState>,
    localCourseNames: MutableState<List<String>>, selectedCourseFilter: MutableState<String?>,
    activeSessionIds: MutableState<Set<String>>, coroutineScope: CoroutineScope, selectedScheduleItem: MutableState<ScheduleItem?>,
    showingAttendanceView: MutableState<Boolean>, isRefreshing: MutableState<Boolean>, showingAttendanceFiles: MutableState<Boolean>,
    students: State<List<Student>>, selectedRestoreCourse: MutableState<BackupCourseInfo?>,
    selectedRestoreFile: MutableState<BackupFileInfo?>, isRestoring: MutableState<Boolean>, isRestoreSuccess: MutableState<Boolean>,
    restoreMessage: MutableState<String>, showRestoreResult: MutableState<Boolean>, restoreFiles: MutableState<List<BackupFileInfo>>,
    isLoadingRestoreFiles: MutableState<Boolean>
) {
    // Forwards every parameter in the same order. ScheduleScreenContent returns a function of
    // PaddingValues, which is invoked here with zero padding.
    ScheduleScreenContent(
        pullRefreshState, viewModel, colorScheme, shouldShowTabs, isStudent, daysWithLectures, shouldUseLocalCoursesForFilter,
        exportLauncher, attendanceViewModel, shouldShowLocalLecturesOnly, selectedTab, showCreateLectureDialog, showRestoreDialog,
        restoreCourses, isLoadingRestoreCourses, isBackupLoading, isBackupSuccess, backupMessage, showBackupAlert, showCompletedItems,
        selectedDay, daysOfWeek, scheduleState, localCourseNames, selectedCourseFilter, activeSessionIds, coroutineScope,
        selectedScheduleItem, showingAttendanceView, isRefreshing, showingAttendanceFiles, students, selectedRestoreCourse,
        selectedRestoreFile, isRestoring, isRestoreSuccess, restoreMessage, showRestoreResult, restoreFiles, isLoadingRestoreFiles
    )(PaddingValues())
}
