/*
 * Login reply in which role, phpsessid and dashboard_url default to null.
 */
package com.draretec.colleges.data.models

data class LoginResponse(
    val success: Boolean,
    val message: String,
    val role: String? = null,
    val phpsessid: String? = null,
    val dashboard_url: String? = null
)
