/*
 * Hides the permission-denied dialog by setting its shared visibility state to false when called.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class DismissPermissionDialogAction(
    private val showPermissionDeniedDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPermissionDeniedDialog.value = false
    }
}
