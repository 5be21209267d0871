/*
 * Closes the about dialog by setting the shared visibility flag to false when invoked.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class CloseAboutDialogAction(
    private val showAboutDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAboutDialog.value = false
    }
}
