/*
 * Shows a full-screen back-camera preview whose frames are scanned for barcodes, with a close
 * button, a failure message and an optional list of student names. CameraX is started
 * asynchronously inside the AndroidView factory, and the analyzer runs on a single-thread executor
 * kept across recompositions. Decoded codes go through CameraPreviewBarcodeCallback, which
 * receives the view model, the caller's lambda and the shared lastScanTime holder. Teardown is
 * split across two disposable effects: one receives the active flag, the executor and the provider
 * holder, and the other closes the analyzer.
 */
package com.draretec.colleges.ui.components

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import java.util.concurrent.Executors

/**
 * ماسح الباركود بالكاميرا: CameraX يمرر الإطارات إلى BarcodeAnalyzer (ML Kit)، والرموز المقروءة
 * تصل إلى viewModel.handleBarcodeScanned عبر CameraPreviewBarcodeCallback.
 */
@Composable
fun BarcodeScannerView(
    onDismiss: () -> Unit,
    studentNames: List<String>,
    viewModel: AttendanceViewModel? = null,
    onBarcodeScanned: (String) -> Unit = NoOpBarcodeCallback
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val lastScanTime = remember { mutableStateOf(0L) }
    // The camera listener checks this before binding, so a provider future that completes after
    // disposal binds nothing. CameraPreviewDisposable receives the flag.
    val isCompositionActive = remember { mutableStateOf(true) }
    // A single thread runs every analyze call, so frames are processed one at a time and off the
    // main thread.
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }
    val cameraProvider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    val cameraFailed = remember { mutableStateOf(false) }
    // This is keyed on viewModel only, so a new view model gets a new callback. A changed
    // onBarcodeScanned lambda does not rebuild it.
    val callback = remember(viewModel) { CameraPreviewBarcodeCallback(viewModel, onBarcodeScanned, lastScanTime) }
    val analyzer = remember { BarcodeAnalyzer(callback) }
    DisposableEffect(Unit) { CameraPreviewDisposable(isCompositionActive, cameraExecutor, cameraProvider) }
    // Closes the analyzer when the scanner leaves composition, separately from the camera teardown
    // above.
    DisposableEffect(Unit) { onDispose { analyzer.close() } }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                PreviewView(ctx).also { previewView ->
                    val future = ProcessCameraProvider.getInstance(ctx)
                    // The provider comes from a future, and the listener runs on the main executor
                    // because CameraX binding must happen on the main thread.
                    future.addListener({
                        if (!isCompositionActive.value) return@addListener
                        try {
                            val provider = future.get()
                            cameraProvider.value = provider
                            val preview = Preview.Builder().build().also { it.surfaceProvider = previewView.surfaceProvider }
                            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is
                            // busy, so analysis always works on the newest frame instead of
                            // building a queue.
                            val analysis = ImageAnalysis.Builder()
                                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                .build()
                                .also { it.setAnalyzer(cameraExecutor, analyzer) }
                            // Unbinding first leaves this view's preview and analysis as the only
                            // use cases bound to the process-wide provider.
                            provider.unbindAll()
                            // The camera is tied to the composition's lifecycle owner, so it stops
                            // and resumes with that owner.
                            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                        } catch (e: Exception) {
                            println("❌ فشل في تشغيل الكاميرا: ${e.message}")
                            // Any failure, whether from the future, from opening the back camera
                            // or from binding, sets this flag, which shows the centred message
                            // over the black box.
                            cameraFailed.value = true
                        }
                    }, ContextCompat.getMainExecutor(ctx))
                }
            }
        )
        if (cameraFailed.value) {
            Text(
                "فشل في تشغيل الكاميرا",
                color = Color.White,
                modifier = Modifier.align(Alignment.Center).padding(16.dp)
            )
        }
        IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopStart).padding(16.dp)) {
            Icon(Icons.Filled.Close, contentDescription = "إغلاق", tint = Color.White)
        }
        // An empty list leaves out the whole card. The list inside is capped at 140 dp, so a long
        // roster scrolls instead of making the card taller.
        if (studentNames.isNotEmpty()) {
            Card(
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Black.copy(alpha = 0.6f))
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("الطلاب المسجلون: ${studentNames.size}", color = Color.White, fontWeight = FontWeight.Bold)
                    LazyColumn(modifier = Modifier.heightIn(max = 140.dp), content = StudentListBuilder(studentNames))
                }
            }
        }
    }
}
