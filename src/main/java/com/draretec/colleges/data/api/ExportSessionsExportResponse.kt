/*
 * Export outcome flagged by ok rather than success; every other field, including the Int
 * file_size, may be null.
 */
package com.draretec.colleges.data.api

data class ExportSessionsExportResponse(
    val ok: Boolean,
    val message: String?,
    val filename: String?,
    val file_path: String?,
    val file_size: Int?,
    val download_url: String?,
    val course_name: String?,
    val department_name: String?,
    val exported_at: String?
)
