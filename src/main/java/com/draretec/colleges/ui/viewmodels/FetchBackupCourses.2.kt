package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.manager.AttendanceUploadManager

/**
 * onComplete is called directly in this coroutine once getBackupCourses returns.
 */
internal suspend fun fetchBackupCourses(
    viewModel: SessionsViewModel,
    onComplete: (Result<List<AttendanceUploadManager.BackupCourseInfo>>) -> Unit
) {
    val manager = viewModel.attendanceUploadManager
    onComplete(manager.getBackupCourses())
}
