/*
 * Receives loaded room options and passes the list, unchanged, to setAvailableRooms with the held
 * state; nothing is filtered or sorted here.
 */
package com.draretec.colleges.ui.screens.schedule

internal class RoomsLoaded(
        private val availableRoomsDelegate:
                androidx.compose.runtime.MutableState<List<com.draretec.colleges.data.models.RoomOption>>
) : (List<com.draretec.colleges.data.models.RoomOption>) -> Unit {
    override fun invoke(rooms: List<com.draretec.colleges.data.models.RoomOption>) {
        setAvailableRooms(availableRoomsDelegate, rooms)
    }
}
