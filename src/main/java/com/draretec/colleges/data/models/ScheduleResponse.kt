/*
 * Carries a server reply made of a success flag, optional schedule items and an optional message.
 */
package com.draretec.colleges.data.models

data class ScheduleResponse(
    val success: Boolean,
    val data: List<ScheduleItem>?,
    val message: String?
)
