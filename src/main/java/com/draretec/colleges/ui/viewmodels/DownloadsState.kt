package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.DownloadedFile

// UI State
data class DownloadsState(
    val isLoading: Boolean = false,
    val downloadedFiles: List<DownloadedFile> = emptyList(),
    val errorMessage: String? = null
)
