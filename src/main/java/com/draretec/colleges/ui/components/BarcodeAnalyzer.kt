/*
 * Receives CameraX analysis frames, wraps each in an ML Kit image with the frame's rotation, and
 * scans it for four barcode formats. Each barcode found goes to the callback, and the frame is
 * closed once the scan ends, whatever the outcome. close() releases the scanner.
 */
package com.draretec.colleges.ui.components

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * محلل الباركود باستخدام ML Kit
 */
internal class BarcodeAnalyzer(
    private val onBarcodeDetected: (String) -> Unit
) : ImageAnalysis.Analyzer {

    private val options = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(
            Barcode.FORMAT_QR_CODE,
            Barcode.FORMAT_CODE_128,
            Barcode.FORMAT_DATA_MATRIX,
            Barcode.FORMAT_AZTEC
        )
        .build()

    private val scanner = BarcodeScanning.getClient(options)

    /** Frees the detector once the scanner screen leaves. */
    fun close() = scanner.close()

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage != null) {
            val image = InputImage.fromMediaImage(
                mediaImage,
                imageProxy.imageInfo.rotationDegrees
            )

            // Scanning runs asynchronously and analyze returns first, so the frame must stay open
            // until the complete listener closes it.
            scanner.process(image)
                .addOnSuccessListener { barcodes ->
                    barcodes.forEach { barcode ->
                        println("🔍 تم رصد باركود بصيغة: ${barcode.format}, القيمة: ${barcode.rawValue}, نص العرض: ${barcode.displayValue}")
                        // The raw value is preferred and the display value is the fallback. A
                        // barcode with neither is skipped, and several barcodes in one frame each
                        // invoke the callback.
                        barcode.rawValue?.let {
                            onBarcodeDetected(it)
                        } ?: barcode.displayValue?.let {
                            onBarcodeDetected(it)
                        }
                    }
                }
                .addOnFailureListener { exception ->
                    println("❌ فشل في مسح الباركود/QR: ${exception.message}")
                }
                .addOnCompleteListener {
                    imageProxy.close()
                }
        } else {
            // A frame without an image is still closed so the analyzer keeps receiving frames.
            imageProxy.close()
        }
    }
}
