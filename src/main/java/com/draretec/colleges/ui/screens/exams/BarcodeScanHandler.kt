/*
 * Handles the barcodes from each detection, passing each readable value to the callback unless it
 * repeats the last passed value within two seconds; the last-time and last-content state persists
 * across calls.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.mlkit.vision.barcode.common.Barcode

internal class BarcodeScanHandler(
    private val onBarcodeScanned: (String) -> Unit,
    private val lastScanTime: MutableLongState,
    private val lastScannedContent: MutableState<String>,
) : Function1<List<Barcode>, Unit> {
    override fun invoke(barcodes: List<Barcode>) {
        for (barcode in barcodes) {
            // Barcodes without a raw value are skipped.
            val rawValue = barcode.rawValue ?: continue
            val currentTime = System.currentTimeMillis()
            val minInterval = 2000L
            // Example: "A" accepted at 10000 ms, "A" again at 11500 gives 1500 ≤ 2000 and is
            // dropped; "B" at 11500 or "A" at 12100 passes.
            val timeSinceLastScan = currentTime - lastScanTime.longValue
            // Ignore the same code read again within the interval
            val isDuplicate = timeSinceLastScan <= minInterval && rawValue == lastScannedContent.value
            if (!isDuplicate) {
                lastScanTime.longValue = currentTime
                lastScannedContent.value = rawValue
                onBarcodeScanned.invoke(rawValue)
            }
        }
    }
}
