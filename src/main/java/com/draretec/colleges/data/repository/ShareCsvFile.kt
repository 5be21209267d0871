/*
 * Shares an already written CSV file through the system chooser. It first turns the file into a
 * content URI under the app's FileProvider authority. The file name is attached as both subject
 * and body text. Any failure, including a file outside the provider's configured paths, is logged
 * and rethrown with a wrapped message.
 */
package com.draretec.colleges.data.repository

import android.content.Intent
import androidx.core.content.FileProvider
import com.draretec.colleges.data.models.DownloadedFile
import java.io.File

fun DownloadsRepository.shareCsvFile(csvFile: File, file: DownloadedFile) {
    try {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            csvFile
        )
        println("🔗 DownloadsRepository: URI للملف: $uri")

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "ملف الحضور: ${file.name}")
            putExtra(Intent.EXTRA_TEXT, "ملف حضور الطلاب - ${file.name}")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        val chooser = Intent.createChooser(shareIntent, "مشاركة ملف الحضور")
        // The chooser gets NEW_TASK as well, because it is the chooser activity that startActivity
        // actually launches.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        println("🚀 DownloadsRepository: مشاركة ملف CSV")
        context.startActivity(chooser)

    } catch (e: Exception) {
        println("❌ DownloadsRepository: فشل في مشاركة ملف CSV: ${e.message}")
        throw Exception("فشل في مشاركة الملف: ${e.message}")
    }
}
