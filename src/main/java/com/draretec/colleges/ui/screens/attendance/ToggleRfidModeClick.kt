/*
 * Click handler that forwards to the view model's RFID toggle; with no argument passed, the view
 * model decides the new mode.
 */
package com.draretec.colleges.ui.screens.attendance

import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

private class ToggleRfidModeClick(
    private val viewModel: AttendanceViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleRFIDMode()
    }
}
