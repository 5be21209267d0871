/*
 * Tears down the camera preview. It clears the shared active flag first, then unbinds every use
 * case from the stored provider if one was set, and finally shuts down the analysis executor.
 */
package com.draretec.colleges.ui.components

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.util.concurrent.ExecutorService

/**
 * DisposableEffect result for cleanup
 */
internal class CameraPreviewDisposable(
    private val isCompositionActive: MutableState<Boolean>,
    private val cameraExecutor: ExecutorService,
    private val cameraProviderDelegate: MutableState<ProcessCameraProvider?>
) : DisposableEffectResult {

    override fun dispose() {
        println("📱 إيقاف الكاميرا وإغلاق الموارد")
        // إيقاف تحليل الصور والعمليات
        isCompositionActive.value = false

        // An unbind error is only logged, so the executor shutdown below still runs.
        try {
            // إزالة ربط الكاميرا
            cameraProviderDelegate.value?.unbindAll()
        } catch (e: Exception) {
            println("❌ خطأ في إيقاف الكاميرا: ${e.message}")
        }

        // إغلاق منفذ الكاميرا
        cameraExecutor.shutdown()
        println("✅ تم إيقاف الكاميرا بنجاح")
    }
}
