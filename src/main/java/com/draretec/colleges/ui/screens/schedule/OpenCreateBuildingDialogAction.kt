/*
 * Sets the shared flag to true, which asks the screen to show the create-building dialog.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class OpenCreateBuildingDialogAction(
    private val showCreateBuildingDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCreateBuildingDialog.value = true
    }
}
