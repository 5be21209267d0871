/*
 * Holds an update-check result: every field except success is nullable, and is_required defaults
 * to false when the constructor omits it.
 */
package com.draretec.colleges.data.api

data class UpdateCheckResponse(
    val success: Boolean,
    val update_available: Boolean?,
    val message: String?,
    val current_version_code: Int?,
    val latest_version_code: Int?,
    val is_required: Boolean? = false,
    val latest_version: LatestVersionInfo?
)
