/*
 * Receives a backup outcome, ends loading, and stores the success flag and message for the alert.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class BackupResultCallback(
    private val isBackupLoading: MutableState<Boolean>,
    private val isBackupSuccess: MutableState<Boolean>,
    private val backupMessage: MutableState<String>,
    private val showBackupAlert: MutableState<Boolean>
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        isBackupLoading.value = false
        isBackupSuccess.value = success
        backupMessage.value = message
        // This is set last so the alert opens with the new result already in place.
        showBackupAlert.value = true
    }

}
