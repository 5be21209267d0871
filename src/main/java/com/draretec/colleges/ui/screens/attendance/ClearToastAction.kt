/*
 * Wraps the view model's clearToast call as a no-argument function value that can be passed as a
 * callback.
 */
package com.draretec.colleges.ui.screens.attendance

import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

internal class ClearToastAction(
    private val viewModel: StudentScannerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearToast()
    }
}
