/*
 * Handles the add-room click, opening the create-room dialog only when a building is selected.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class RoomAddCallback(
    private val selectedBuildingDelegate: MutableState<String?>,
    private val showCreateRoomDialogDelegate: MutableState<Boolean>,
    private val errorMessageDelegate: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // A null or empty building takes the elvis branch and sets the error; success does not
        // clear it.
        selectedBuildingDelegate.value
            ?.takeIf { it.isNotEmpty() }
            ?.let { showCreateRoomDialogDelegate.value = true }
            ?: run { errorMessageDelegate.value = "يرجى اختيار المبنى أولاً" }
    }
}
