/*
 * Reacts to events from the scanner view model. A ShowToast event becomes a long, centered toast.
 * A Success event hides the scanner by setting showScanner to false. Any other event is ignored.
 * The collector keeps only the context and the shared showScanner state, so the same screen state
 * is updated for every event it receives.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

internal class ScannerEventCollector(
    private val context: android.content.Context,
    private val showScanner: MutableState<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<StudentScannerViewModel.ScannerEvent> {
    override suspend fun emit(event: StudentScannerViewModel.ScannerEvent) {
        when (event) {
            is StudentScannerViewModel.ScannerEvent.ShowToast -> {
                // Posting through a main-looper Handler lets emit run on any dispatcher, while the
                // Toast is still built and shown on the UI thread.
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    val toast = android.widget.Toast.makeText(
                        context,
                        event.message,
                        android.widget.Toast.LENGTH_LONG
                    )
                    toast.setGravity(android.view.Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
            is StudentScannerViewModel.ScannerEvent.Success -> showScanner.value = false
            else -> {}
        }
    }
}
