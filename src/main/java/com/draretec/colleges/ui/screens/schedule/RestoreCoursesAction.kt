/*
 * Opens the restore dialog and, on first use, asks the view model for the backup courses. A
 * RestoreCoursesFetchCallback then fills the shared list and clears the loading flag.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.manager.AttendanceUploadManager.BackupCourseInfo
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal class RestoreCoursesAction(
    private val viewModel: ScheduleViewModel,
    private val showRestoreDialog: MutableState<Boolean>,
    private val restoreCourses: MutableState<List<BackupCourseInfo>>,
    private val isLoadingRestoreCourses: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRestoreDialog.value = true
        // Fetch the backup course list only once, when nothing is loaded or loading yet
        if (restoreCourses.value.isEmpty() && !isLoadingRestoreCourses.value) {
            // This is set before the fetch so that taps during the request do not start another
            // one.
            isLoadingRestoreCourses.value = true
            viewModel.fetchBackupCourses(RestoreCoursesFetchCallback(isLoadingRestoreCourses, restoreCourses))
        }
    }

}
