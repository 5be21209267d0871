/*
 * Opens the scanner when camera permission is already held; otherwise asks the system for it
 * through the launcher.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class CameraPermissionAction(
    private val launcher: ManagedActivityResultLauncher<String, Boolean>,
    private val hasCameraPermission: MutableState<Boolean>,
    private val showScanner: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        if (this.hasCameraPermission.value) {
            this.showScanner.value = true
        } else {
            // On this path showScanner stays unchanged, and only the permission request starts.
            this.launcher.launch("android.permission.CAMERA")
        }
    }
}
