package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.manager.AttendanceUploadManager

/**
 * onComplete runs once, after getBackupCourses returns. If that call throws, onComplete never
 * runs.
 */
suspend fun ScheduleViewModel.loadBackupCourses(onComplete: (Result<List<AttendanceUploadManager.BackupCourseInfo>>) -> Unit) {
    onComplete(uploadManager.getBackupCourses())
}
