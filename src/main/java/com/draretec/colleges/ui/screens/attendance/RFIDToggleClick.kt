/*
 * Click action that asks the view model to flip RFID mode; no target value is passed.
 */
package com.draretec.colleges.ui.screens.attendance

import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

internal class RFIDToggleClick(
    private val viewModel: AttendanceViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleRFIDMode()
    }
}
