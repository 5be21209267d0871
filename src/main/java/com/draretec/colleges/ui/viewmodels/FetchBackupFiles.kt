package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.manager.AttendanceUploadManager

/**
 * courseId is passed to fetchBackupFiles unchanged, and onComplete runs once after that call
 * returns.
 */
suspend fun ScheduleViewModel.loadBackupFiles(courseId: String, onComplete: (Result<List<AttendanceUploadManager.BackupFileInfo>>) -> Unit) {
    onComplete(uploadManager.fetchBackupFiles(courseId))
}

/**
 * courseId goes to the manager as given, with no blank or format check.
 */
internal suspend fun fetchBackupFiles(
    viewModel: SessionsViewModel,
    courseId: String,
    onComplete: (Result<List<AttendanceUploadManager.BackupFileInfo>>) -> Unit
) {
    val manager = viewModel.attendanceUploadManager
    onComplete(manager.fetchBackupFiles(courseId))
}
