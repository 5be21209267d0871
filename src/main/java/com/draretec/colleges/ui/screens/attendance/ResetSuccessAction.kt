/*
 * A no-argument callback that calls the view model's resetSuccess.
 */
package com.draretec.colleges.ui.screens.attendance

import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

internal class ResetSuccessAction(
    private val viewModel: StudentScannerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.resetSuccess()
    }
}
