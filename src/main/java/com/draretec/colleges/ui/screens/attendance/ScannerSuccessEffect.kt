/*
 * A suspending effect body that hides the scanner when the UI state reports a successful scan.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.StudentScannerState
import kotlinx.coroutines.CoroutineScope

internal class ScannerSuccessEffect(
    private val uiState: State<StudentScannerState>,
    private val showScanner: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Reads the state once per run, so nothing happens unless success is already set when the
        // effect runs.
        if (uiState.value.isSuccess) {
            showScanner.value = false
        }
    }
}
