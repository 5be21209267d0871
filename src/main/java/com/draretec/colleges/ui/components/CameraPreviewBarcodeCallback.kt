/*
 * Debounces scan results. A code is acted on only if more than 1000 ms have passed since the last
 * accepted scan, and it goes to the view model when one exists, otherwise to onBarcodeScanned.
 */
package com.draretec.colleges.ui.components

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

/**
 * Callback handler for barcode detection
 */
internal class CameraPreviewBarcodeCallback(
    private val viewModel: AttendanceViewModel?,
    private val onBarcodeScanned: (String) -> Unit,
    private val lastScanTime: MutableState<Long>
) : (String) -> Unit {

    override fun invoke(barcode: String) {
        val currentTime = System.currentTimeMillis()
        // تجنب الاستجابة المتكررة السريعة جداً
        if (currentTime - lastScanTime.value > 1000) {
            // This is set only on accepted scans, so rejected repeats don't extend the wait.
            lastScanTime.value = currentTime
            println("📱 تم مسح الباركود: $barcode")
            if (viewModel != null) {
                viewModel.handleBarcodeScanned(barcode)
            } else {
                onBarcodeScanned(barcode)
            }
        }
    }
}
