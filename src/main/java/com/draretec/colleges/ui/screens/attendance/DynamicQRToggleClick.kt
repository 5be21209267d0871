package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.AttendanceState
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

internal class DynamicQRToggleClick(
    private val viewModel: AttendanceViewModel,
    private val attendanceState: State<AttendanceState>,
    private val showingDynamicQRDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Passes the inverse of the current value, so each click flips the flag.
        viewModel.toggleDynamicQR(!attendanceState.value.isDynamicQREnabled)
        // Reads the state again after the toggle call, and opens the dialog when QR was turned on.
        if (attendanceState.value.isDynamicQREnabled) {
            showingDynamicQRDialog.value = true
        }
    }
}
