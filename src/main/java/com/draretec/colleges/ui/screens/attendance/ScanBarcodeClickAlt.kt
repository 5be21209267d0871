/*
 * Same steps as ScanBarcodeClick, with the same log text: logs the press, then hands the context,
 * permission launcher and scanner-visibility flag to requestCameraAndAudioPermissions without
 * setting the flag itself.
 */
package com.draretec.colleges.ui.screens.attendance

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class ScanBarcodeClickAlt(
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val showingScanner: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        println("🔍 تم الضغط على زر مسح الباركود")
        requestCameraAndAudioPermissions(
            context = context,
            permissionLauncher = permissionLauncher,
            showingScanner = showingScanner
        )
    }
}
