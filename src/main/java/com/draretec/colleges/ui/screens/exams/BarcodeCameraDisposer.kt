/*
 * Runs when the effect leaves composition, clearing the shared active flag and stopping the camera
 * executor.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.util.concurrent.ExecutorService

class BarcodeCameraDisposer(
    private val isCompositionActive: MutableState<Boolean>,
    private val cameraExecutor: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        isCompositionActive.value = false
        // Already submitted tasks may finish, but new submissions are rejected.
        cameraExecutor.shutdown()
    }
}
