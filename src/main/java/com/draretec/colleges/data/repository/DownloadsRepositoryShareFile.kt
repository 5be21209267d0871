/*
 * Shares a downloaded file according to its type. The file's path is resolved and its existence
 * checked first. Attendance records are read as text, written out as a CSV file in attendanceDir,
 * and that CSV is shared. Documents are shared as Excel files, and all other types are shared
 * directly. The share calls run on Dispatchers.Main. Failures are rethrown as a new Exception, but
 * cancellation passes through unchanged.
 */
package com.draretec.colleges.data.repository

import com.draretec.colleges.data.models.DownloadedFile
import com.draretec.colleges.data.models.FileType
import com.draretec.colleges.data.models.LectureInfo
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * مشاركة الملف
 */
    suspend fun DownloadsRepository.shareFile(downloadedFile: DownloadedFile) {
    try {
        println("🔄 DownloadsRepository: بدء مشاركة الملف: ${downloadedFile.name}")

        val filePath = getFilePathFromDownloadedFile(downloadedFile)
        val file = File(filePath)

        // A missing file throws here, and the generic catch below rewraps it with the failure
        // prefix.
        if (!file.exists()) {
            throw Exception("الملف غير موجود: ${downloadedFile.name}")
        }

        when (downloadedFile.type) {
            FileType.ATTENDANCE_RECORD -> {
                // للملفات النصية، نحتاج لتحويلها إلى CSV
                val content = file.readText()
                println("📄 DownloadsRepository: تم قراءة محتوى الملف: ${content.length} حرف")

                // replace swaps every ".txt" occurrence, not just the suffix, so "a.txt.txt"
                // becomes "a.csv.csv". A name without ".txt" is kept as is.
                val csvFileName = downloadedFile.name.replace(".txt", ".csv")
                val csvFile = File(attendanceDir, csvFileName)
                // With no lectureInfo, a placeholder is built whose first two fields hold the name
                // minus ".txt", with empty strings, null and zeros elsewhere.
                createCSVFile(content, csvFile, downloadedFile.lectureInfo ?: LectureInfo(
                    downloadedFile.name.replace(".txt", ""), downloadedFile.name.replace(".txt", ""),
                    "", "", "", "", null, 0, 0, "", ""
                ))

                println("✅ DownloadsRepository: تم إنشاء ملف CSV للمشاركة: ${csvFile.absolutePath}")

                // مشاركة الملف
                withContext(Dispatchers.Main) {
                    shareCsvFile(csvFile, downloadedFile)
                }
            }
            FileType.DOCUMENT-> {
                // ملفات المستندات (Excel)
                println("📊 DownloadsRepository: مشاركة ملف Excel مباشرة: ${downloadedFile.name}")

                withContext(Dispatchers.Main) {
                    shareExcelFile(file, downloadedFile)
                }
            }
            else -> {
                println("📁 DownloadsRepository: مشاركة ملف مباشرة: ${downloadedFile.name}")

                withContext(Dispatchers.Main) {
                    shareGenericFile(file, downloadedFile)
                }
            }
        }

    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        println("❌ DownloadsRepository: خطأ في مشاركة الملف: ${e.message}")
        // The new Exception keeps only the message, not the original cause or stack trace.
        throw Exception("فشل في مشاركة الملف: ${e.message}")
    }
}
