/*
 * Carries a room lookup result: a success flag, building names, room options and an optional
 * message.
 */
package com.draretec.colleges.data.models

data class RoomsResponse(
    val success: Boolean,
    val buildings: List<String> = emptyList(),
    val rooms: List<RoomOption> = emptyList(),
    val message: String? = null
)
