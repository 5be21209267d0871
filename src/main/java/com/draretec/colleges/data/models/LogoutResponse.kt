/*
 * Logout reply carrying only a required success flag and message.
 */
package com.draretec.colleges.data.models

data class LogoutResponse(
    val success: Boolean,
    val message: String
)
