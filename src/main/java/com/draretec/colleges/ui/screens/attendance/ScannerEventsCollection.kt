/*
 * Suspends while collecting the view model's events flow and hands each event to a
 * ScannerEventCollector, until the flow completes or the coroutine is cancelled.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

suspend fun collectScannerEvents(
    viewModel: StudentScannerViewModel,
    context: android.content.Context,
    showScanner: MutableState<Boolean>
) {
    viewModel.events.collect(ScannerEventCollector(context, showScanner))
}
