/*
 * Adapts the view model's toggleRFIDMode into a no-argument callback that calls it once per
 * invocation.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.ui.viewmodels.ExamAttendanceViewModel

internal class ToggleRfidModeAction(
    private val viewModel: ExamAttendanceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleRFIDMode()
    }
}
