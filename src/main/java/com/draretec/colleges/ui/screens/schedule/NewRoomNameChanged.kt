/*
 * Copies each edited name text into the shared new-room name state unchanged.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class NewRoomNameChanged(
    private val newRoomName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        newRoomName.value = it
    }
}
