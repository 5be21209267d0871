/*
 * Builds the top-bar action row from the current UI state: a sync button badged with the number of
 * pending offline records, and a button that opens or closes the scanner once an exam is selected.
 * Reading uiState.value inside invoke lets Compose recompose the row when the state changes.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.ExamAttendanceUiState
import com.draretec.colleges.ui.viewmodels.ExamAttendanceViewModel

internal class TopBarActions(
    private val uiState: State<ExamAttendanceUiState>,
    private val viewModel: ExamAttendanceViewModel,
    private val showScanner: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable()
    override fun invoke(rowScope: RowScope) {
        // The sync button shows only while at least one offline record is waiting; at zero it
        // disappears, and the badge shows the exact count.
        if (uiState.value.offlineRecordsCount > 0) {
            IconButton(
                onClick = { viewModel.syncOfflineAttendance() },
                content = {
                    BadgedBox(
                        badge = {
                            Badge(
                                content = {
                                    Text(text = uiState.value.offlineRecordsCount.toString())
                                }
                            )
                        },
                        content = { Icon(Icons.Default.Sync, contentDescription = "مزامنة") }
                    )
                }
            )
        }
        // The scanner toggle stays hidden until an exam is selected.
        if (uiState.value.selectedExam != null) {
            // Each tap inverts showScanner, and the icon reads the same state, so it shows Close
            // while the scanner is open and the scanner icon while it is closed.
            IconButton(
                onClick = {
                    showScanner.value = !showScanner.value
                },
                content = {
                    Icon(
                        imageVector = if (showScanner.value) Icons.Default.Close else Icons.Default.QrCodeScanner,
                        contentDescription = "مسح"
                    )
                }
            )
        }
    }
}
