/*
 * Accepts the result of a backup course fetch and discards it, whether success or failure.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.manager.AttendanceUploadManager

object FetchBackupCoursesCompletion : (Result<List<AttendanceUploadManager.BackupCourseInfo>>) -> Unit {

    override fun invoke(result: Result<List<AttendanceUploadManager.BackupCourseInfo>>) {
    }
}
