/*
 * Carries one exam's download progress as a percentage and an optional status text.
 */
package com.draretec.colleges.data.models

data class DownloadProgress(
    val examId: String,
    val percentage: Float,
    val status: String? = null
)
