/*
 * Result of deleting a session: a success flag plus optional message text.
 */
package com.draretec.colleges.data.api

data class DeleteSessionResponse(
    val success: Boolean,
    val message: String?
)
