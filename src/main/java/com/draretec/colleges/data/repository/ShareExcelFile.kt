/*
 * Shares a file through the system chooser, labelled as an xlsx spreadsheet. The file becomes a
 * content URI under the app's FileProvider authority. The file name goes into the subject and body
 * text. Any failure, including a file outside the provider's configured paths, is logged and
 * rethrown with a wrapped message.
 */
package com.draretec.colleges.data.repository

import android.content.Intent
import androidx.core.content.FileProvider
import com.draretec.colleges.data.models.DownloadedFile
import java.io.File

fun DownloadsRepository.shareExcelFile(fileToShare: File, file: DownloadedFile) {
    try {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            fileToShare
        )
        println("🔗 DownloadsRepository: URI للملف: $uri")

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // Receivers see the spreadsheet MIME type whatever the file actually holds, since
            // nothing here checks its content.
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "ملف Excel: ${file.name}")
            putExtra(Intent.EXTRA_TEXT, "ملف Excel - ${file.name}")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        val chooser = Intent.createChooser(shareIntent, "مشاركة ملف Excel")
        // NEW_TASK is needed on the chooser itself, the activity being launched, for a
        // non-Activity context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        println("🚀 DownloadsRepository: مشاركة ملف Excel")
        context.startActivity(chooser)

    } catch (e: Exception) {
        println("❌ DownloadsRepository: فشل في مشاركة ملف Excel: ${e.message}")
        throw Exception("فشل في مشاركة الملف: ${e.message}")
    }
}
