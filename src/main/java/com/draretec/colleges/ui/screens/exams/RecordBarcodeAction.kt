/*
 * Forwards each scanned barcode string unchanged to the view model's recordAttendance as a
 * one-argument callback.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.ui.viewmodels.ExamAttendanceViewModel

internal class RecordBarcodeAction(
    private val viewModel: ExamAttendanceViewModel,
) : (String) -> Unit {
    override fun invoke(barcode: String) {
        viewModel.recordAttendance(barcode)
    }
}
