/*
 * Dismiss callback for the permission-denied dialog; it only clears that dialog's visibility flag.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class PermissionDeniedDismiss(
    private val showPermissionDeniedDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPermissionDeniedDialog.value = false
    }
}
