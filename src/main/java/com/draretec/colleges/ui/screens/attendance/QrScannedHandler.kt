/*
 * Forwards each scanned QR content string unchanged to the view model's handleQRScanned, as a
 * one-argument callback.
 */
package com.draretec.colleges.ui.screens.attendance

import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

internal class QrScannedHandler(
    private val viewModel: StudentScannerViewModel
) : Function1<String, Unit> {
    override fun invoke(content: String) {
        viewModel.handleQRScanned(content)
    }
}
