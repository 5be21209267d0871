package com.draretec.colleges.data.api

// ─── QR Config ──────────────────────────────────────────────────────────────

data class QRConfig(
    val salt: String,
    val rotation_interval_seconds: Int,
    val algorithm: String
)
