/*
 * Clears the new-room name and floor and hides the create-room dialog; unlike a successful create,
 * it leaves capacity and room type as they are.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class ResetRoomFormAction(
    private val newRoomName: MutableState<String>,
    private val newRoomFloor: MutableState<String>,
    private val showCreateRoomDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        newRoomName.value = ""
        newRoomFloor.value = ""
        showCreateRoomDialog.value = false
    }
}
