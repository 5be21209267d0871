/*
 * Shows a live back-camera preview and runs every analysed frame through an ML Kit barcode client.
 * Results go to BarcodeScanHandler, which passes accepted values to onBarcodeScanned. The camera
 * provider arrives asynchronously. Its listener binds a preview and an analysis use case to the
 * current lifecycle owner, then stores the provider so disposal can unbind it. The isActive flag,
 * the executor and the scanner client are shared between the analyzer and the dispose step. That
 * step unbinds the camera first, then gives the flag and executor to BarcodeCameraDisposer and
 * closes the scanner.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.annotation.OptIn
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executors

/**
 * Camera preview that reads barcodes and QR codes with ML Kit and hands each accepted value to
 * onBarcodeScanned (BarcodeScanHandler drops repeats of one code within two seconds).
 */
@OptIn(ExperimentalGetImage::class)
@Composable
internal fun ExamBarcodeScanner(onBarcodeScanned: (String) -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // One thread means frames are analysed one after another and off the main thread.
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }
    val isActive = remember { mutableStateOf(true) }
    // Remembered so its duplicate-check state lasts as long as this scanner stays in composition.
    val handler = remember { BarcodeScanHandler(onBarcodeScanned, mutableLongStateOf(0L), mutableStateOf("")) }
    val provider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    val scanner = remember { BarcodeScanning.getClient() }
    val cameraFailed = remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        AndroidView(modifier = Modifier.fillMaxSize(), factory = { ctx ->
            PreviewView(ctx).also { view ->
                val future = ProcessCameraProvider.getInstance(ctx)
                // The listener runs on the main executor because CameraX use cases must be bound
                // from the main thread.
                future.addListener({
                    try {
                        // Stored so onDispose can unbind the use cases later; it stays null if
                        // getting the provider fails.
                        val cameraProvider = future.get().also { provider.value = it }
                        val preview = Preview.Builder().build().also { it.surfaceProvider = view.surfaceProvider }
                        // KEEP_ONLY_LATEST drops frames that arrive while one is still being
                        // analysed.
                        val analysis = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                        analysis.setAnalyzer(cameraExecutor) { proxy ->
                            val image = proxy.image
                            // Every frame must be closed or CameraX delivers no more, so frames
                            // that arrive after disposal are released unread.
                            if (image == null || !isActive.value) {
                                proxy.close()
                            } else {
                                // Closing in the complete listener releases the frame after both
                                // success and failure, so the next frame comes only once ML Kit
                                // has finished with this one.
                                scanner.process(InputImage.fromMediaImage(image, proxy.imageInfo.rotationDegrees))
                                    .addOnSuccessListener { handler(it) }
                                    .addOnCompleteListener { proxy.close() }
                            }
                        }
                        // Clears any earlier binding so that running this listener again does not
                        // bind the same use cases twice.
                        cameraProvider.unbindAll()
                        cameraProvider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    } catch (e: Exception) {
                        println("❌ فشل في تشغيل الكاميرا: ${e.message}")
                        // Any failure in getting the provider or binding the use cases shows the
                        // failure text over the preview.
                        cameraFailed.value = true
                    }
                }, ContextCompat.getMainExecutor(ctx))
            }
        })
        if (cameraFailed.value) {
            Text("فشل في تشغيل الكاميرا", color = Color.White, modifier = Modifier.align(Alignment.Center).padding(16.dp))
        }
    }
    // Unbinding comes first so no new frames reach the analyzer while the executor and scanner are
    // being shut down.
    DisposableEffect(Unit) {
        val disposer = BarcodeCameraDisposer(isActive, cameraExecutor)
        onDispose {
            provider.value?.unbindAll()
            disposer.dispose()
            scanner.close()
        }
    }
}
