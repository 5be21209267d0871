package com.draretec.colleges.data.api

// ─── Update Check Data ──────────────────────────────────────────────────────

data class LatestVersionInfo(
    val version_code: Int,
    val version_name: String,
    val download_url: String,
    val file_size: Long?,
    val is_required: Boolean,
    val release_notes: String?,
    val min_supported_version: Int?
)
