package com.draretec.colleges.ui.screens.dashboard

import com.draretec.colleges.data.models.DownloadedFile
import com.draretec.colleges.ui.viewmodels.DownloadsViewModel

private suspend fun readDownloadedFileContent(
    downloadsViewModel: DownloadsViewModel,
    file: DownloadedFile
): String {
    return downloadsViewModel.readFileContent(file)
}
