/*
 * Turns a dropdown index back into a room and stores that room's name.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.RoomOption

internal class RoomSelectedCallback(
    private val availableRoomsDelegate: MutableState<List<RoomOption>>,
    private val selectedRoomNameDelegate: MutableState<String?>
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        // An index outside the list, such as 3 with three rooms, clears the selection instead of
        // throwing.
        val room = availableRoomsDelegate.value.getOrNull(index)
        selectedRoomNameDelegate.value = room?.name
    }
}
