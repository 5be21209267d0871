/*
 * Copies each edited floor text into the shared new-room floor state unchanged.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class NewRoomFloorChanged(
    private val newRoomFloor: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        newRoomFloor.value = it
    }
}
