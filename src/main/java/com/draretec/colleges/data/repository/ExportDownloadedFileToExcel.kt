/*
 * Converts a downloaded text file into a CSV in the attendance directory and then tries to hand it
 * to another app. The extension finds the source path through getFilePathFromDownloadedFile and
 * reads it as text. It passes that text and the lecture details to createCSVFile, then switches to
 * the main dispatcher to build a FileProvider URI. Opening falls back in order: a view chooser,
 * then a send chooser, then a plain view intent. Any failure surfaces as a new Exception wrapping
 * the inner message, so a failure while opening is prefixed twice.
 */
package com.draretec.colleges.data.repository

import android.content.Intent
import androidx.core.content.FileProvider
import com.draretec.colleges.data.models.DownloadedFile
import com.draretec.colleges.data.models.LectureInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DownloadsRepository.exportDownloadedFileToExcel(file: DownloadedFile) {
    try {
        println("🔄 DownloadsRepository: بدء تصدير الملف: ${file.name}")

        // الحصول على مسار الملف الحقيقي
        val filePath = getFilePathFromDownloadedFile(file)
        val sourceFile = File(filePath)

        // A missing source file stops the export before any CSV is written.
        if (!sourceFile.exists()) {
            throw Exception("الملف غير موجود: ${file.name}")
        }

        // قراءة محتوى الملف
        val fileContent = sourceFile.readText()
        println("📄 DownloadsRepository: تم قراءة محتوى الملف: ${fileContent.length} حرف")

        // For example, "lecture1.txt" becomes "lecture1.csv", but every ".txt" occurrence is
        // replaced, not only the ending. The same stripping fills the first two arguments of the
        // fallback LectureInfo used when file.lectureInfo is null; the other fields are empty,
        // null or zero.
        val exportFileName = file.name.replace(".txt", ".csv")
        val exportFile = File(attendanceDir, exportFileName)

        // تحويل بيانات الطلاب إلى CSV مع معلومات المحاضرة
        createCSVFile(
            fileContent,
            exportFile,
            file.lectureInfo ?: LectureInfo(
                file.name.replace(".txt", ""),
                file.name.replace(".txt", ""),
                "",
                "",
                "",
                "",
                null,
                0,
                0,
                "",
                ""
            )
        )
        println("✅ DownloadsRepository: تم إنشاء ملف CSV: ${exportFile.absolutePath}")

        // عرض خيارات الفتح/المشاركة
        withContext(Dispatchers.Main) {
            // Intent launching runs on the main dispatcher, while the file reading and CSV writing
            // above stay on the caller's dispatcher.
            try {
                // The authority must match the provider declared for this package, and the file
                // must lie under one of its configured paths; otherwise getUriForFile throws,
                // which the catch below turns into an open failure.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    exportFile
                )
                println("🔗 DownloadsRepository: URI للملف: $uri")

                // جرب فتح الملف مباشرة
                val openIntent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "text/csv")
                    // The read grant lets the receiving app open the content URI, and NEW_TASK
                    // allows startActivity from a non-Activity context.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                println("🚀 DownloadsRepository: فتح ملف CSV")
                try {
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // If no app can take the launch or it throws, control moves on to the send
                    // fallback.
                    context.startActivity(
                        Intent.createChooser(
                            openIntent,
                            "فتح ملف Excel"
                        )
                    )
                } catch (e: Exception) {
                    println("❌ DownloadsRepository: خطأ في startActivity: ${e.message}")

                    // جرب مشاركة الملف
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/csv"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    try {
                        context.startActivity(
                            Intent.createChooser(
                                shareIntent,
                                "مشاركة ملف Excel"
                            )
                        )
                    } catch (e2: Exception) {
                        println("❌ DownloadsRepository: خطأ في shareIntent: ${e2.message}")

                        // جرب مرة أخرى فتح مباشر بطريقة مختلفة
                        val directOpenIntent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(uri, "text/csv")
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // Last attempt, without a chooser; an exception here escapes to the catch
                        // below and becomes the rethrown failure.
                        context.startActivity(directOpenIntent)
                    }
                }
            } catch (e: Exception) {
                println("❌ DownloadsRepository: خطأ في فتح الملف: ${e.message}")
                throw Exception("فشل في فتح الملف: ${e.message}")
            }
        }

    } catch (e: Exception) {
        println("❌ DownloadsRepository: خطأ في تصدير الملف: ${e.message}")
        // Callers get only the message text; the original exception type and stack trace are not
        // attached.
        throw Exception("فشل في تصدير الملف: ${e.message}")
    }
}
