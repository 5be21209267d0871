/*
 * Gathers the schedule screen's view models, flags and state holders and passes them to
 * ScheduleScaffoldBody inside a Material 3 Scaffold. The state covers several areas: day and tab
 * selection, the course filter, active session ids, attendance views, and backup and restore
 * dialogs with their loading, success and message values. The MutableState and State fields are
 * references, so a change made through them is seen by the code that created this object and
 * recomposes readers. Plain fields such as isStudent, daysWithLectures and daysOfWeek keep their
 * construction values, so showing new values takes a new instance.
 */
package com.draretec.colleges.ui.screens.schedule

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Opt-in is required because PullRefreshState belongs to the experimental pull-refresh API of
 * Compose Material.
 */
@OptIn(androidx.compose.material.ExperimentalMaterialApi::class)
internal class ScheduleScaffoldContent(
    private val pullRefreshState: PullRefreshState,
    private val viewModel: ScheduleViewModel,
    private val colorScheme: ColorScheme,
    private val shouldShowTabs: Boolean,
    private val isStudent: Boolean,
    private val daysWithLectures: List<Int>,
    private val shouldUseLocalCoursesForFilter: Boolean,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val attendanceViewModel: AttendanceViewModel,
    private val shouldShowLocalLecturesOnly: Boolean,
    private val selectedTab: MutableState<Int>,
    private val showCreateLectureDialog: MutableState<Boolean>,
    private val showRestoreDialog: MutableState<Boolean>,
    private val restoreCourses: MutableState<List<AttendanceUploadManager.BackupCourseInfo>>,
    private val isLoadingRestoreCourses: MutableState<Boolean>,
    private val isBackupLoading: MutableState<Boolean>,
    private val isBackupSuccess: MutableState<Boolean>,
    private val backupMessage: MutableState<String>,
    private val showBackupAlert: MutableState<Boolean>,
    private val showCompletedItems: MutableState<Boolean>,
    private val selectedDay: MutableState<Int>,
    private val daysOfWeek: List<String>,
    private val scheduleState: State<ScheduleState>,
    private val localCourseNames: MutableState<List<String>>,
    private val selectedCourseFilter: MutableState<String?>,
    private val activeSessionIds: MutableState<Set<String>>,
    private val coroutineScope: CoroutineScope,
    private val selectedScheduleItem: MutableState<ScheduleItem?>,
    private val showingAttendanceView: MutableState<Boolean>,
    private val isRefreshing: MutableState<Boolean>,
    private val showingAttendanceFiles: MutableState<Boolean>,
    private val students: State<List<Student>>,
    private val selectedRestoreCourse: MutableState<AttendanceUploadManager.BackupCourseInfo?>,
    private val selectedRestoreFile: MutableState<AttendanceUploadManager.BackupFileInfo?>,
    private val isRestoring: MutableState<Boolean>,
    private val isRestoreSuccess: MutableState<Boolean>,
    private val restoreMessage: MutableState<String>,
    private val showRestoreResult: MutableState<Boolean>,
    private val restoreFiles: MutableState<List<AttendanceUploadManager.BackupFileInfo>>,
    private val isLoadingRestoreFiles: MutableState<Boolean>
    ) {
        // Must be called from a composable context; each recomposition rereads the stored fields,
        // and run only returns the Scaffold call's result.
        @Composable
        fun Content() = run {
            // Only the content slot is filled; no top bar, bottom bar or floating button is given.
            // Arguments are positional and must follow ScheduleScaffoldBody's parameter order.
            // Many share a type such as MutableState<Boolean>, so a swapped pair would still
            // compile yet wire the wrong state. When adding a field, insert it here at the
            // matching position as well.
            Scaffold { paddingValues ->
                ScheduleScaffoldBody(
                    pullRefreshState,
                    viewModel,
                    colorScheme,
                    shouldShowTabs,
                    isStudent,
                    daysWithLectures,
                    shouldUseLocalCoursesForFilter,
                    exportLauncher,
                    attendanceViewModel,
                    shouldShowLocalLecturesOnly,
                    selectedTab,
                    showCreateLectureDialog,
                    showRestoreDialog,
                    restoreCourses,
                    isLoadingRestoreCourses,
                    isBackupLoading,
                    isBackupSuccess,
                    backupMessage,
                    showBackupAlert,
                    showCompletedItems,
                    selectedDay,
                    daysOfWeek,
                    scheduleState,
                    localCourseNames,
                    selectedCourseFilter,
                    activeSessionIds,
                    coroutineScope,
                    selectedScheduleItem,
                    showingAttendanceView,
                    isRefreshing,
                    showingAttendanceFiles,
                    students,
                    selectedRestoreCourse,
                    selectedRestoreFile,
                    isRestoring,
                    isRestoreSuccess,
                    restoreMessage,
                    showRestoreResult,
                    restoreFiles,
                    isLoadingRestoreFiles
                )
            }
        }
    }
