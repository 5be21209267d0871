package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.AttendanceState
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

private class ToggleDynamicQrClick(
    private val viewModel: AttendanceViewModel,
    private val attendanceState: State<AttendanceState>,
    private val showingDynamicQRDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Passes the negation of the current flag, so each tap flips the dynamic QR setting.
     */
    override fun invoke() {
        viewModel.toggleDynamicQR(!attendanceState.value.isDynamicQREnabled)
        // Reads the state again after the toggle call, and opens the dialog when QR was turned on.
        if (attendanceState.value.isDynamicQREnabled) {
            showingDynamicQRDialog.value = true
        }
    }
}
