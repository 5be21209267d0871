/*
 * Starts a schedule backup on each click. It shares its four UI states with a
 * BackupResultCallback, which ends the loading phase.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal class BackupAction(
    private val viewModel: ScheduleViewModel,
    private val isBackupLoading: MutableState<Boolean>,
    private val isBackupSuccess: MutableState<Boolean>,
    private val backupMessage: MutableState<String>,
    private val showBackupAlert: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Taps made while a backup is running do nothing, because only the callback clears this
        // flag.
        if (!isBackupLoading.value) {
            isBackupLoading.value = true
            viewModel.backupLocalSessionsNow(BackupResultCallback(isBackupLoading, isBackupSuccess, backupMessage, showBackupAlert))
        }
    }

}
