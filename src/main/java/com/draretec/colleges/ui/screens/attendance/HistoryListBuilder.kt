/*
 * Builds the scanned-lecture history list with one HistoryCard per filtered lecture. A single
 * shared blur flag hides or shows the times on every card at once. Each card's sync action passes
 * its lecture to the view model's forceSync.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.draretec.colleges.ui.viewmodels.StudentScannerState
import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

internal class HistoryListBuilder(
    private val uiState: State<StudentScannerState>,
    private val isHistoryTimeBlurred: MutableState<Boolean>,
    private val showHistoryPasswordDialog: MutableState<Boolean>,
    private val viewModel: StudentScannerViewModel
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(uiState.value.filteredScannedLectures.size) { index ->
            val lecture = uiState.value.filteredScannedLectures[index]
            // Reading the MutableState inside the item makes each card recompose when the shared
            // flag changes.
            val blurred = isHistoryTimeBlurred.value
            // A tap blurs visible times; once blurred, a tap asks for the password instead
            val onTimeTap = remember {
                {
                    // Checks the live state at tap time rather than the captured blurred value,
                    // because the remembered lambda is never rebuilt.
                    if (isHistoryTimeBlurred.value) {
                        showHistoryPasswordDialog.value = true
                    } else {
                        isHistoryTimeBlurred.value = true
                    }
                }
            }
            // With the flag true and a tap, the first tap blurs every card and later taps open the
            // password dialog.
            HistoryCard(
                lecture,
                blurred,
                onTimeTap = onTimeTap,
                onSyncClick = { viewModel.forceSync(it) }
            )
        }
    }
}
