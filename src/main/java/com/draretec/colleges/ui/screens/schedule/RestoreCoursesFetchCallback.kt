/*
 * Ends the backup course fetch by clearing the loading flag, and stores the course list only on
 * success.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.manager.AttendanceUploadManager.BackupCourseInfo

internal class RestoreCoursesFetchCallback(
    private val isLoadingRestoreCourses: MutableState<Boolean>,
    private val restoreCourses: MutableState<List<BackupCourseInfo>>
) : (Result<List<BackupCourseInfo>>) -> Unit {
    override fun invoke(result: Result<List<BackupCourseInfo>>) {
        isLoadingRestoreCourses.value = false
        // On failure the list is left untouched, and while it stays empty RestoreCoursesAction
        // fetches again on the next tap.
        if (result.isSuccess) {
            restoreCourses.value = result.getOrNull() ?: emptyList()
        }
    }

}
