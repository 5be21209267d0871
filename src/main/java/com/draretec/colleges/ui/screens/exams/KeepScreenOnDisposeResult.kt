/*
 * Undoes the exam screen's window settings when the owning effect leaves composition. It clears
 * the secure and keep-screen-on flags, resets the view's keepScreenOn, releases the wake lock
 * through SecurityUtils and shows the system bars again.
 */
package com.draretec.colleges.ui.screens.exams

import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.draretec.colleges.utils.SecurityUtils

class KeepScreenOnDisposeResult(
    private val activity: ComponentActivity?,
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        // A null activity skips every window step, but the view flag and the wake lock are still
        // released.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        view.keepScreenOn = false
        SecurityUtils.releaseWakeLock()
        activity?.window?.let {
            val windowInsetsController = WindowInsetsControllerCompat(it, it.decorView)
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
