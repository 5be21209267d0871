/*
 * Wraps a shared Compose state as a function object that replaces the available room list with
 * each list it receives.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.RoomOption

internal class AvailableRoomsUpdater(
    private val availableRooms: MutableState<List<RoomOption>>
) : (List<RoomOption>) -> Unit {
    override fun invoke(rooms: List<RoomOption>) {
        availableRooms.value = rooms
    }
}
