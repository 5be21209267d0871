/*
 * Export outcome with a success flag, an optional download link and an optional message.
 */
package com.draretec.colleges.data.api

data class ExportResponse(
    val success: Boolean,
    val downloadUrl: String?,
    val message: String?
)
