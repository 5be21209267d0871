package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.manager.AttendanceUploadManager

/**
 * courseId is passed to getBackupFiles unchanged, and onComplete runs once after that call
 * returns.
 */
suspend fun ScheduleViewModel.loadBackupFiles(courseId: String, onComplete: (Result<List<AttendanceUploadManager.BackupFileInfo>>) -> Unit) {
    onComplete(uploadManager.getBackupFiles(courseId))
}
