/*
 * Wraps a server reply listing sessions, with an optional count and message.
 */
package com.draretec.colleges.data.models

data class SessionsResponse(
    val success: Boolean,
    val sessions: List<Session>?,
    val count: Int? = null,
    val message: String?
)
