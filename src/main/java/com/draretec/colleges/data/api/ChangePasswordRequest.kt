/*
 * Carries the current password plus the new password typed twice, all non-null strings.
 */
package com.draretec.colleges.data.api

data class ChangePasswordRequest(
    val current_password: String,
    val new_password: String,
    val confirm_password: String
)
