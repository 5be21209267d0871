/*
 * Accepts the result of a backup file fetch and discards it, whether success or failure.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.manager.AttendanceUploadManager

object FetchBackupFilesCompletion : (Result<List<AttendanceUploadManager.BackupFileInfo>>) -> Unit {

    override fun invoke(result: Result<List<AttendanceUploadManager.BackupFileInfo>>) {
    }
}
