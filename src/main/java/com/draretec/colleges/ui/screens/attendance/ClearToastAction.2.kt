package com.draretec.colleges.ui.screens.attendance

import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

/**
 * Callback wrapper that forwards to viewModel.clearToast with no arguments.
 */
internal class ClearToastAction(private val viewModel: StudentScannerViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearToast()
    }
}
