package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.manager.AttendanceUploadManager

/**
 * onComplete runs once, after fetchBackupCourses returns. If that call throws, onComplete never
 * runs.
 */
suspend fun ScheduleViewModel.loadBackupCourses(onComplete: (Result<List<AttendanceUploadManager.BackupCourseInfo>>) -> Unit) {
    onComplete(uploadManager.fetchBackupCourses())
}

/**
 * onComplete is called directly in this coroutine once fetchBackupCourses returns.
 */
internal suspend fun fetchBackupCourses(
    viewModel: SessionsViewModel,
    onComplete: (Result<List<AttendanceUploadManager.BackupCourseInfo>>) -> Unit
) {
    val manager = viewModel.attendanceUploadManager
    onComplete(manager.fetchBackupCourses())
}
