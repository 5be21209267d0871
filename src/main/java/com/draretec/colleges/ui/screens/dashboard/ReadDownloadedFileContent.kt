/*
 * Wraps an attendance File in the DownloadedFile model that the downloads view model reads, then
 * passes the file's text to the global WebView's page.
 */
package com.draretec.colleges.ui.screens.dashboard

import com.draretec.colleges.data.models.DownloadedFile
import com.draretec.colleges.data.models.FileType
import com.draretec.colleges.ui.viewmodels.DownloadsViewModel
import org.json.JSONObject
import java.io.File
import java.util.Date

private suspend fun readDownloadedFileContent(
    downloadsViewModel: DownloadsViewModel,
    file: DownloadedFile
): String {
    return downloadsViewModel.readFileContent(file)
}

/** Reads an attendance file the dashboard's dialog chose and hands its text to the page's receiveAttendanceFile. */
internal suspend fun sendAttendanceFileToPage(downloadsViewModel: DownloadsViewModel, file: File) {
    // The id is the File's hashCode and the size text is its byte length, so a 2048-byte file
    // reads "2048 B".
    val text = readDownloadedFileContent(downloadsViewModel, DownloadedFile(file.hashCode(), file.name, file.nameWithoutExtension,
        "${file.length()} B", Date(file.lastModified()), FileType.ATTENDANCE_RECORD, null))
    // JSONObject.quote escapes quotes, backslashes and newlines into one JavaScript string
    // literal. With no global WebView, nothing is sent.
    WebViewStateHolder.globalWebView?.evaluateJavascript("receiveAttendanceFile(${JSONObject.quote(text)})", null)
}
