/*
 * Cancels building creation by passing an empty name to setNewBuildingName, then false to
 * setShowCreateBuildingDialog, so the abandoned text is not kept.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class CancelBuildingAction(
        private val newBuildingNameDelegate: MutableState<String>,
        private val showCreateBuildingDialogDelegate: MutableState<Boolean>
) : Function0<Unit> {
        override fun invoke() {
            setNewBuildingName(newBuildingNameDelegate, "")
            setShowCreateBuildingDialog(showCreateBuildingDialogDelegate, false)
        }
}
