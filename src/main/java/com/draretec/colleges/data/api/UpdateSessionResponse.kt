/*
 * Carries only a success flag and a nullable message, with no returned session data.
 */
package com.draretec.colleges.data.api

data class UpdateSessionResponse(
    val success: Boolean,
    val message: String?
)
