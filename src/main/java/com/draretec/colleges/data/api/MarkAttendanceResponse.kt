/*
 * Reply to an attendance mark; action is optional, defaulting to null.
 */
package com.draretec.colleges.data.api

data class MarkAttendanceResponse(
    val success: Boolean,
    val message: String?,
    val action: String? = null
)
