/*
 * Lists, opens, converts and deletes the spreadsheet and report files that the app keeps in four
 * folders under its external files directory. getDownloadedFiles scans the final-excel, statistics
 * and exports folders for .xlsx files and wraps each one in a DownloadedFile. The other public
 * calls take such an item back and rebuild its absolute path from the name alone through
 * getFilePathFromDownloadedFile. exportToExcel turns a chosen file into a CSV in the Attendance
 * folder, either by copying a workbook's first sheet or by parsing a numbered text report of
 * student records into rows plus a notes and statistics footer. Blocking file work runs on the IO
 * dispatcher, while openFile switches to Main to start the viewer.
 */
package com.draretec.colleges.data.repository

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.draretec.colleges.data.models.DownloadedFile
import com.draretec.colleges.data.models.FileType
import com.draretec.colleges.data.models.LectureInfo
import com.opencsv.CSVWriter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Date
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hilt keeps one instance for the whole application, so the folder setup in init runs once and
 * every caller shares the same four folder paths.
 */
@Singleton
class DownloadsRepository @Inject constructor(
    @ApplicationContext internal val context: Context
) {
    /**
     * App-specific external storage: the app needs no storage permission to read or write here,
     * and the system removes it when the app is uninstalled. The four folders below are fixed
     * children of it.
     */
    private val baseDir = context.getExternalFilesDir(null)
    /**
     * Receives the CSV files written by exportToExcel, and any name not ending in .xlsx resolves
     * here. Unlike the other folders it is internal, so code elsewhere in the module can reach it.
     */
    internal val attendanceDir = File(baseDir, "Attendance")
    private val finalExcelDir = File(baseDir, "final-excel")
    private val statisticsDir = File(baseDir, "statistics")
    private val exportsDir = File(baseDir, "exports")
    
    /**
     * mkdirs also creates a missing base directory. Its Boolean result is ignored, so a folder
     * that cannot be created only shows up later as an empty listing or a failed write.
     */
    init {
        // إنشاء المجلدات إذا لم تكن موجودة
        if (!attendanceDir.exists()) {
            attendanceDir.mkdirs()
        }
        if (!finalExcelDir.exists()) {
            finalExcelDir.mkdirs()
        }
        if (!statisticsDir.exists()) {
            statisticsDir.mkdirs()
        }
        if (!exportsDir.exists()) {
            exportsDir.mkdirs()
        }
    }
    
    /**
     * Builds the list from the three .xlsx folders in a fixed order, each with its own
     * display-name rule, then returns a copy sorted newest first by modification time. Text
     * reports in Attendance and the CSVs that exportToExcel writes are not listed. The id is
     * File.hashCode, which is derived from the full path, so equal names in two folders still get
     * different ids. sortedByDescending is stable, so files with the same timestamp keep the
     * folder order.
     */
    suspend fun getDownloadedFiles(): List<DownloadedFile> = withContext(Dispatchers.IO) {
        val downloadedFiles = mutableListOf<DownloadedFile>()

        // قراءة من مجلد final-excel (ملفات Excel)
        val finalExcelFiles = if (finalExcelDir.exists()) {
            // listFiles returns null when the folder cannot be read, and the elvis turns that into
            // an empty list, so one unreadable folder does not fail the whole scan.
            finalExcelDir.listFiles()
                ?.filter { file ->
                    file.isFile && 
                    file.name.endsWith(".xlsx")
                } ?: emptyList()
        } else {
            emptyList()
        }
        
        // formRelPath is left null for every listed item, so the name is the only thing later
        // calls have to find the file again.
        finalExcelFiles.forEach { file ->
            downloadedFiles.add(
                DownloadedFile(
                    id = file.hashCode(),
                    name = file.name,
                    displayName = extractExcelFileName(file),
                    size = formatFileSize(file.length()),
                    date = Date(file.lastModified()),
                    type = FileType.DOCUMENT,
                    formRelPath = null
                )
            )
        }

        // قراءة من مجلد statistics (ملفات Excel)
        val statisticsFiles = if (statisticsDir.exists()) {
            statisticsDir.listFiles()
                ?.filter { file ->
                    file.isFile && 
                    file.name.endsWith(".xlsx")
                } ?: emptyList()
        } else {
            emptyList()
        }
        
        statisticsFiles.forEach { file ->
            downloadedFiles.add(
                DownloadedFile(
                    id = file.hashCode(),
                    name = file.name,
                    displayName = extractStatisticsFileName(file),
                    size = formatFileSize(file.length()),
                    date = Date(file.lastModified()),
                    type = FileType.DOCUMENT,
                    formRelPath = null
                )
            )
        }

        // قراءة من مجلد exports (ملفات Excel)
        val exportsFiles = if (exportsDir.exists()) {
            exportsDir.listFiles()
                ?.filter { file ->
                    file.isFile && 
                    file.name.endsWith(".xlsx")
                } ?: emptyList()
        } else {
            emptyList()
        }
        
        // Exports use extractExportsFileName, so an all_sessions_ file here is labelled by one
        // name segment, while the same prefix in final-excel is labelled by the whole suffix.
        exportsFiles.forEach { file ->
            downloadedFiles.add(
                DownloadedFile(
                    id = file.hashCode(),
                    name = file.name,
                    displayName = extractExportsFileName(file),
                    size = formatFileSize(file.length()),
                    date = Date(file.lastModified()),
                    type = FileType.DOCUMENT,
                    formRelPath = null
                )
            )
        }

        // ترتيب الملفات حسب التاريخ (الأحدث أولاً)
        downloadedFiles.sortedByDescending { it.date }
    }
    
    /**
     * Builds a content URI for the resolved path and hands a VIEW intent to a chooser, on Main
     * because it starts an activity. getUriForFile throws IllegalArgumentException when the path
     * lies outside the roots configured for that FileProvider authority. Any failure is rethrown
     * as a plain Exception that carries only the original message.
     */
    suspend fun openFile(file: DownloadedFile) = withContext(Dispatchers.Main) {
        try {
            val filePath = getFilePathFromDownloadedFile(file)
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                File(filePath)
            )
            
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // Only .xlsx names get the spreadsheet type from XLSX_MIME; every other name,
                // including .txt reports, is offered as plain text.
                setDataAndType(uri, if (file.name.endsWith(".xlsx")) XLSX_MIME else "text/plain")
                // Without this grant the receiving app has no permission to read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The context is the application context, not an activity, and starting an
                // activity from it requires a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            
            context.startActivity(Intent.createChooser(intent, "فتح الملف"))
        } catch (e: Exception) {
            throw Exception("فشل في فتح الملف: ${e.message}")
        }
    }
    
    /**
     * Writes a CSV named after the source's base name into the Attendance folder and replaces any
     * earlier CSV of that name. A workbook is copied through writeWorkbookAsCsv. Any other file is
     * read as a text report and parsed by createCSVFile, with lecture details taken from the same
     * text. Example: exports/all_sessions_A.xlsx becomes Attendance/all_sessions_A.csv, and r.txt
     * in Attendance becomes r.csv beside it. Failures are rethrown with only the original message.
     */
    suspend fun exportToExcel(file: DownloadedFile) = withContext(Dispatchers.IO) {
        try {
            val sourceFile = File(getFilePathFromDownloadedFile(file))
            // nameWithoutExtension drops only the last extension, so a.b.xlsx becomes a.b.csv.
            val csvFile = File(attendanceDir, "${sourceFile.nameWithoutExtension}.csv")
            if (sourceFile.name.endsWith(".xlsx")) writeWorkbookAsCsv(sourceFile, csvFile)
            else createCSVFile(sourceFile.readText(), csvFile, extractLectureInfoFromFile(sourceFile))
        } catch (e: Exception) {
            throw Exception("فشل في تصدير الملف: ${e.message}")
        }
    }
    
    /** Writes every row of the workbook's first sheet as one CSV line, cells as Excel shows them. */
    internal fun writeWorkbookAsCsv(source: File, csvFile: File) {
        // Only the first sheet is read. The nested use blocks close from inner to outer, so the
        // writer is flushed and closed before the workbook is.
        WorkbookFactory.create(source).use { workbook ->
            val formatter = DataFormatter()
            CSVWriter(OutputStreamWriter(FileOutputStream(csvFile), Charsets.UTF_8)).use { writer ->
                workbook.getSheetAt(0).forEach { row ->
                    writer.writeNext((0 until maxOf(row.lastCellNum.toInt(), 0)).map { formatter.formatCellValue(row.getCell(it)) }.toTypedArray())
                }
            }
        }
    }

    /**
     * Resolves the path by name and deletes the file if it is present. A missing file is not an
     * error. The Boolean from delete is discarded, so a deletion that fails without throwing is
     * not reported to the caller.
     */
    suspend fun deleteFile(file: DownloadedFile) = withContext(Dispatchers.IO) {
        try {
            val filePath = getFilePathFromDownloadedFile(file)
            val fileToDelete = File(filePath)
            if (fileToDelete.exists()) {
                fileToDelete.delete()
            }
        } catch (e: Exception) {
            throw Exception("فشل في حذف الملف: ${e.message}")
        }
    }
    
    /**
     * Maps a name back to a folder using only the name and which folders hold a file of that name;
     * the item's own origin is not consulted. Examples: r.txt goes to Attendance;
     * attendance_statistics_x.xlsx always goes to statistics; a.xlsx present only in exports goes
     * to exports; a.xlsx in both final-excel and exports goes to final-excel; an .xlsx found
     * nowhere falls back to final-excel, and any other extension goes to Attendance. The result is
     * an absolute path even when no such file exists.
     */
    fun getFilePathFromDownloadedFile(file: DownloadedFile): String {
        // تحديد الدليل حسب نوع الملف
        val directory = when {
            file.name.endsWith(".txt") -> attendanceDir
            // Order matters here. The prefixed .xlsx checks must stay ahead of the plain .xlsx
            // branch, or statistics and all-sessions files would resolve to final-excel. Other
            // .xlsx names resolve to the folder that holds them, final-excel first.
            file.name.endsWith(".xlsx") && file.name.startsWith("attendance_statistics_") -> statisticsDir
            // This branch applies only when the file is actually in exports; otherwise the name
            // falls through to the existence checks below.
            file.name.endsWith(".xlsx") && file.name.startsWith("all_sessions_") && File(exportsDir, file.name).exists() -> exportsDir
            file.name.endsWith(".xlsx") && !File(finalExcelDir, file.name).exists() && File(statisticsDir, file.name).exists() -> statisticsDir
            file.name.endsWith(".xlsx") && !File(finalExcelDir, file.name).exists() && File(exportsDir, file.name).exists() -> exportsDir
            file.name.endsWith(".xlsx") -> finalExcelDir
            else -> attendanceDir
        }
        
        return File(directory, file.name).absolutePath
    }
    
    /**
     * Units step by 1024 and the quotient is truncated: 1536 bytes gives 1 KB, 1048575 gives 1023
     * KB, and exactly 1048576 gives 1 MB.
     */
    private fun formatFileSize(bytes: Long): String {
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "${bytes / 1024} KB"
            bytes < 1024 * 1024 * 1024 -> "${bytes / (1024 * 1024)} MB"
            else -> "${bytes / (1024 * 1024 * 1024)} GB"
        }
    }
    
    // دوال لاستخراج معلومات محددة من أسماء الملفات والمحتوى
    
    private fun extractExcelFileName(file: File): String {
        // Labels final-excel files. An all_sessions_ base name keeps everything after the prefix,
        // so all_sessions_A_B shows the export label followed by A_B. Any other name is shown
        // whole after the generic Excel label, and the catch falls back to the bare base name.
        return try {
            val fileName = file.nameWithoutExtension
            when {
                fileName.startsWith("all_sessions_") -> {
                    val datePart = fileName.removePrefix("all_sessions_")
                    "تصدير جميع الجلسات - $datePart"
                }
                else -> "ملف Excel - $fileName"
            }
        } catch (e: Exception) {
            file.nameWithoutExtension
        }
    }
    
    /**
     * Statistics files always get the statistics label, and the prefix is dropped when present:
     * attendance_statistics_A reads as the label plus A, and other.xlsx as the label plus other.
     */
    private fun extractStatisticsFileName(file: File): String {
        return try {
            val fileName = file.nameWithoutExtension
            when {
                fileName.startsWith("attendance_statistics_") -> {
                    val datePart = fileName.removePrefix("attendance_statistics_")
                    "إحصائيات الحضور - $datePart"
                }
                else -> "إحصائيات الحضور - $fileName"
            }
        } catch (e: Exception) {
            file.nameWithoutExtension
        }
    }
    
    /**
     * Splits the base name on underscores and shows the third segment: all_sessions_A_B gives the
     * parts all, sessions, A and B, so A is shown. With fewer than four segments, such as
     * all_sessions_A, only the plain label appears, so a segment is shown only when at least one
     * more follows it.
     */
    private fun extractExportsFileName(file: File): String {
        return try {
            val fileName = file.nameWithoutExtension
            when {
                fileName.startsWith("all_sessions_") -> {
                    val parts = fileName.split("_")
                    if (parts.size >= 4) {
                        val teacherId = parts[2]
                        "تصدير الجلسات - $teacherId"
                    } else {
                        "تصدير الجلسات"
                    }
                }
                else -> "ملف تصدير - $fileName"
            }
        } catch (e: Exception) {
            file.nameWithoutExtension
        }
    }
    
    /**
     * Scans the lines twice so the longer label wins wherever it appears: a full-label line
     * anywhere beats an earlier short-label line. replace strips every occurrence of the label in
     * the line, not only the leading one. With no match, or if reading fails, the base file name
     * is returned.
     */
    private fun extractCourseNameFromFile(file: File): String {
        try {
            val content = file.readText()
            val lines = content.split("\n")
            
            // البحث عن معلومات المقرر في المحتوى
            for (line in lines) {
                if (line.startsWith("اسم المقرر:")) {
                    return line.replace("اسم المقرر:", "").trim()
                }
            }
            for (line in lines) {
                if (line.startsWith("المقرر:")) {
                    return line.replace("المقرر:", "").trim()
                }
            }
            
            // إذا لم نجد معلومات المقرر، استخدم اسم الملف
            return file.nameWithoutExtension
        } catch (e: Exception) {
            return file.nameWithoutExtension
        }
    }
    
    /**
     * Yields the base file name on both paths, so the catch returns the same value as the try.
     */
    private fun extractScheduleIdFromFile(file: File): String {
        return try {
            file.nameWithoutExtension
        } catch (e: Exception) {
            file.nameWithoutExtension
        }
    }
    
    /**
     * Reads the text report once and looks up each field by a pair of labels through
     * extractValueFromLines and extractNumberFromLines. An empty course name falls back to the
     * base name, and an empty shift becomes null, which createStudentCSVRow later prints as
     * unspecified. createdAt is always empty. If reading fails, the catch returns the same shape
     * with empty strings and zero counts.
     */
    private fun extractLectureInfoFromFile(file: File): LectureInfo {
        return try {
            val content = file.readText()
            val lines = content.split("\n")
            
            // استخراج المعلومات من المحتوى
            val courseName = extractValueFromLines(lines, "اسم المقرر:", "المقرر:")
            val courseCode = extractValueFromLines(lines, "رمز المقرر:", "رمز المادة:")
            val departmentName = extractValueFromLines(lines, "اسم القسم:", "القسم:")
            val sectionName = extractValueFromLines(lines, "اسم الشعبة:", "الشعبة:")
            val lectureNumber = extractValueFromLines(lines, "رقم المحاضرة:", "المحاضرة:")
            val shift = extractValueFromLines(lines, "الشفت:", "الوردية:")
            val sessionCount = extractNumberFromLines(lines, "عدد الجلسات:", "الجلسات:")
            val studentCount = extractNumberFromLines(lines, "عدد الطلاب:", "الطلاب:")
            val lastSessionDate = extractValueFromLines(lines, "تاريخ آخر جلسة:", "آخر تحديث:")
            
            LectureInfo(
                scheduleId = file.nameWithoutExtension,
                courseName = if (courseName.isNotEmpty()) courseName else file.nameWithoutExtension,
                courseCode = courseCode,
                departmentName = departmentName,
                sectionName = sectionName,
                lectureNumber = lectureNumber,
                shift = if (shift.isNotEmpty()) shift else null,
                sessionCount = sessionCount,
                studentCount = studentCount,
                lastSessionDate = lastSessionDate,
                createdAt = ""
            )
        } catch (e: Exception) {
            // في حالة الخطأ، إرجاع معلومات أساسية
            LectureInfo(
                scheduleId = file.nameWithoutExtension,
                courseName = file.nameWithoutExtension,
                courseCode = "",
                departmentName = "",
                sectionName = "",
                lectureNumber = "",
                shift = null,
                sessionCount = 0,
                studentCount = 0,
                lastSessionDate = "",
                createdAt = ""
            )
        }
    }
    
    /**
     * Returns the value of the first line, in file order, that starts with any of the keywords; on
     * one line the keywords are tried in the order passed. Lines are not trimmed before the test,
     * so an indented label does not match. The returned value is trimmed, which also drops a
     * trailing carriage return left by splitting CRLF text on newline. Returns an empty string
     * when nothing matches.
     */
    private fun extractValueFromLines(lines: List<String>, vararg keywords: String): String {
        for (line in lines) {
            for (keyword in keywords) {
                if (line.startsWith(keyword)) {
                    return line.replace(keyword, "").trim()
                }
            }
        }
        return ""
    }
    
    /**
     * Same search as extractValueFromLines, but the first matching line decides: a value that is
     * not a plain integer yields 0 without looking further. Example: a count line whose value is
     * 25 gives 25, while 25 followed by a word gives 0.
     */
    private fun extractNumberFromLines(lines: List<String>, vararg keywords: String): Int {
        for (line in lines) {
            for (keyword in keywords) {
                if (line.startsWith(keyword)) {
                    val value = line.replace(keyword, "").trim()
                    return value.toIntOrNull() ?: 0
                }
            }
        }
        return 0
    }
    
    /**
     * Writes the nine-column header, one row per student record found in the text, then a notes
     * block with the lecture details and a statistics block. A record starts at a trimmed line
     * made of a number, a dot, a space, the name label and the value. The previous record is
     * flushed at that point, and the last one after the loop. Text before the first record is
     * ignored. The stream starts the file from empty, so an existing CSV is overwritten.
     */
    internal fun createCSVFile(content: String, csvFile: File, lectureInfo: LectureInfo) {
        println("🔄 DownloadsRepository: بدء إنشاء ملف CSV")
        
        FileOutputStream(csvFile).use { output ->
            val csvWriter = CSVWriter(OutputStreamWriter(output, Charsets.UTF_8))
            
            // كتابة الرأس
            val headers = arrayOf(
                "الاسم",
                "القسم", 
                "المرحلة",
                "الشعبة",
                "المادة",
                "رقم المحاضرة",
                "الشفت",
                "حالة الطالب",
                "ملاحظة"
            )
            csvWriter.writeNext(headers)
            
            // استخراج بيانات الطلاب من محتوى TXT
            var currentStudent = mutableMapOf<String, String>()
            var studentCount = 0
            
            val lines = content.split("\n")
            
            for (line in lines) {
                val trimmedLine = line.trim()
                
                // البحث عن بداية طالب جديد
                if (trimmedLine.matches(Regex("\\d+\\. الاسم: .*"))) {
                    if (currentStudent.isNotEmpty()) {
                        val row = createStudentCSVRow(currentStudent, lectureInfo)
                        csvWriter.writeNext(row)
                        studentCount++
                    }
                    currentStudent = mutableMapOf()
                    currentStudent["name"] = trimmedLine.replace(Regex("\\d+\\. الاسم: "), "")
                }
                
                // استخراج بيانات الطالب الحالي
                if (currentStudent.isNotEmpty()) {
                    when {
                        trimmedLine.startsWith("الرقم الجامعي:") -> {
                            currentStudent["id"] = trimmedLine.replace("الرقم الجامعي:", "").trim()
                        }
                        trimmedLine.startsWith("القسم:") -> {
                            currentStudent["department"] = trimmedLine.replace("القسم:", "").trim()
                        }
                        trimmedLine.startsWith("الشعب:") -> {
                            currentStudent["sections"] = trimmedLine.replace("الشعب:", "").trim()
                        }
                        trimmedLine.startsWith("الشفت:") -> {
                            currentStudent["shift"] = trimmedLine.replace("الشفت:", "").trim()
                        }
                        trimmedLine.startsWith("الحالة:") -> {
                            currentStudent["status"] = trimmedLine.replace("الحالة:", "").trim()
                        }
                        trimmedLine.startsWith("وقت المسح:") -> {
                            currentStudent["scanTime"] = trimmedLine.replace("وقت المسح:", "").trim()
                        }
                    }
                }
            }
            
            // إضافة الطالب الأخير
            if (currentStudent.isNotEmpty()) {
                val row = createStudentCSVRow(currentStudent, lectureInfo)
                csvWriter.writeNext(row)
                studentCount++
            }
            
            // إضافة صف فارغ
            csvWriter.writeNext(arrayOf(""))
            
            // إضافة ملاحظات
            csvWriter.writeNext(arrayOf("ملاحظات:"))
            csvWriter.writeNext(arrayOf("اسم المحاضرة: ${lectureInfo.courseName}"))
            csvWriter.writeNext(arrayOf("رقم المحاضرة: ${lectureInfo.lectureNumber}"))
            csvWriter.writeNext(arrayOf("اسم القسم: ${lectureInfo.departmentName}"))
            csvWriter.writeNext(arrayOf("رمز المقرر: ${lectureInfo.courseCode}"))
            csvWriter.writeNext(arrayOf("الشعبة: ${lectureInfo.sectionName}"))
            
            // حساب الإحصائيات
            val studentsData = extractStudentsData(content)
            val totalStudents = studentsData.size
            // The statistics come from a second parse of the same text with the same record rules,
            // so totalStudents equals the number of student rows written above. A student with no
            // status line appears as "حاضر" in its row and is counted in presentStudents the same
            // way.
            val presentStudents = studentsData.count { student -> (student["status"]?.takeIf { it.isNotEmpty() } ?: "حاضر").contains("حاضر") }
            // Absent, expelled and out-of-section counts test the raw status, so a missing status
            // counts in none of them. Example: one empty status, one containing both the present
            // word and the out-of-section text, and one absent give present 2, out-of-section 1
            // and absent 1.
            val absentStudents = studentsData.count { it["status"]?.contains("مغيب") == true }
            val expelledStudents = studentsData.count { it["status"]?.contains("طرد") == true }
            val outSectionStudents = studentsData.count { it["status"]?.contains("من غير شعبة") == true }
            
            csvWriter.writeNext(arrayOf(""))
            csvWriter.writeNext(arrayOf("إحصائيات الحضور:"))
            // Section attendance is present minus out-of-section; with the example above it is 2
            // minus 1, which is 1.
            csvWriter.writeNext(arrayOf("حضور الشعبة: ${presentStudents - outSectionStudents}"))
            csvWriter.writeNext(arrayOf("الحضور من غير شعبة: $outSectionStudents"))
            csvWriter.writeNext(arrayOf("الغياب: $absentStudents"))
            csvWriter.writeNext(arrayOf("الطرد: $expelledStudents"))
            // This prints the record count, so absent and expelled students are included; in the
            // example above it is 3.
            csvWriter.writeNext(arrayOf("الحضور الكلي: $totalStudents"))
            
            // Closing the writer flushes its buffer into the stream before use closes the stream
            // again.
            csvWriter.close()
            println("✅ DownloadsRepository: تم إنشاء ملف CSV مع $studentCount طالب")
        }
    }
    
    /**
     * Builds one nine-field row in header order. A missing or empty status becomes the present
     * word, which matches how the statistics count it. The section column keeps only the text
     * before the first Arabic comma, so A،B shows A. The subject joins course code and name with a
     * dash. The shift column comes from the lecture's shift, not from the student's own shift
     * line.
     */
    private fun createStudentCSVRow(student: Map<String, String>, lectureInfo: LectureInfo): Array<String> {
        val department = student["department"] ?: ""
        val stage = extractStageFromDepartment(department)
        val sections = student["sections"] ?: ""
        val status = student["status"]?.takeIf { it.isNotEmpty() } ?: "حاضر"
        
        // تحديد الشعبة الرئيسية
        val mainSection = sections.split("،").firstOrNull() ?: sections
        
        // تحديد الملاحظة بناءً على الحالة
        val note = when {
            // Order matters: a status containing the expelled or absent word sets the note before
            // section membership is checked. Otherwise the note is blank when any of the lecture's
            // comma-separated sections appears in the student's sections text, and the
            // out-of-section note applies when none does. When the lecture has no section name,
            // the split yields one empty string, which every text contains, so the note is blank.
            status.contains("مطرود") -> "مطرود"
            status.contains("مغيب") -> "مغيب"
            lectureInfo.sectionName.split("،").any { sections.contains(it.trim()) } -> ""
            else -> "من غير شعبة"
        }
        
        return arrayOf(
            student["name"] ?: "",                    // الاسم
            department,                               // القسم
            stage,                                    // المرحلة
            mainSection,                              // الشعبة
            "${lectureInfo.courseCode} - ${lectureInfo.courseName}", // المادة
            lectureInfo.lectureNumber,                // رقم المحاضرة
            when (lectureInfo.shift) {
                "evening" -> "مسائي"
                "morning" -> "صباحي"
                else -> "غير محدد"
            },                                        // الشفت
            status,                                   // حالة الطالب
            note                                      // ملاحظة
        )
    }
    
    /**
     * Returns the first stage name found in the department text, checked from first to fourth.
     * When none is present it returns the first stage, so a department without a stage is reported
     * as first stage.
     */
    private fun extractStageFromDepartment(department: String): String {
        return when {
            department.contains("المرحلة الأولى") -> "المرحلة الأولى"
            department.contains("المرحلة الثانية") -> "المرحلة الثانية"
            department.contains("المرحلة الثالثة") -> "المرحلة الثالثة"
            department.contains("المرحلة الرابعة") -> "المرحلة الرابعة"
            else -> "المرحلة الأولى" // قيمة افتراضية
        }
    }
    
    /**
     * Applies the same record rules as createCSVFile and returns each record as a map copy, in
     * file order. It is the source of the statistics, so a change to one parser must be mirrored
     * in the other to keep the total equal to the row count.
     */
    private fun extractStudentsData(content: String): List<Map<String, String>> {
        val studentsData = mutableListOf<Map<String, String>>()
        val lines = content.split("\n")
        var currentStudent = mutableMapOf<String, String>()
        
        for (line in lines) {
            val trimmedLine = line.trim()
            
            // البحث عن بداية طالب جديد
            if (trimmedLine.matches(Regex("\\d+\\. الاسم: .*"))) {
                if (currentStudent.isNotEmpty()) {
                    studentsData.add(currentStudent.toMutableMap())
                }
                currentStudent = mutableMapOf()
                currentStudent["name"] = trimmedLine.replace(Regex("\\d+\\. الاسم: "), "")
            }
            
            // استخراج بيانات الطالب الحالي
            if (currentStudent.isNotEmpty()) {
                when {
                    trimmedLine.startsWith("الرقم الجامعي:") -> {
                        currentStudent["id"] = trimmedLine.replace("الرقم الجامعي:", "").trim()
                    }
                    trimmedLine.startsWith("القسم:") -> {
                        currentStudent["department"] = trimmedLine.replace("القسم:", "").trim()
                    }
                    trimmedLine.startsWith("الشعب:") -> {
                        currentStudent["sections"] = trimmedLine.replace("الشعب:", "").trim()
                    }
                    trimmedLine.startsWith("الشفت:") -> {
                        currentStudent["shift"] = trimmedLine.replace("الشفت:", "").trim()
                    }
                    trimmedLine.startsWith("الحالة:") -> {
                        currentStudent["status"] = trimmedLine.replace("الحالة:", "").trim()
                    }
                    trimmedLine.startsWith("وقت المسح:") -> {
                        currentStudent["scanTime"] = trimmedLine.replace("وقت المسح:", "").trim()
                    }
                }
            }
        }
        
        // إضافة الطالب الأخير
        if (currentStudent.isNotEmpty()) {
            studentsData.add(currentStudent.toMutableMap())
        }
        
        return studentsData
    }
    
    /**
     * Produces a seven-column, comma-joined text from the same record format, with fields inserted
     * as they are and no quoting. If no record is found, the fallback below reads the text as
     * comma-separated lines instead.
     */
    private fun convertAttendanceToCSV(content: String): String {
        // تحويل محتوى الحضور إلى صيغة CSV
        val lines = content.split("\n")
        val csvLines = mutableListOf<String>()
        
        // إضافة رأس الجدول
        csvLines.add("اسم الطالب,رقم الطالب,الحضور,القسم,الشعبة,الشفت,وقت المسح")
        
        // معالجة البيانات من TXT
        var studentData = mutableMapOf<String, String>()
        
        for (line in lines) {
            val trimmedLine = line.trim()
            
            // البحث عن بداية طالب جديد
            if (trimmedLine.matches(Regex("\\d+\\. الاسم: .*"))) {
                // إضافة الطالب السابق إذا كان موجوداً
                if (studentData.isNotEmpty()) {
                    val name = studentData["name"]
                    val id = studentData["id"]
                    val status = studentData["status"]
                    val department = studentData["department"]
                    val sections = studentData["sections"]
                    val shift = studentData["shift"]
                    val scanTime = studentData["scanTime"]
                    
                    csvLines.add("$name,$id,$status,$department,$sections,$shift,$scanTime")
                }
                
                // بدء طالب جديد
                studentData = mutableMapOf()
                studentData["name"] = trimmedLine.replace(Regex("\\d+\\. الاسم: "), "")
            }
            
            // استخراج بيانات الطالب الحالي
            if (studentData.isNotEmpty()) {
                when {
                    trimmedLine.startsWith("الرقم الجامعي:") -> {
                        studentData["id"] = trimmedLine.replace("الرقم الجامعي:", "").trim()
                    }
                    trimmedLine.startsWith("القسم:") -> {
                        studentData["department"] = trimmedLine.replace("القسم:", "").trim()
                    }
                    trimmedLine.startsWith("الشعب:") -> {
                        studentData["sections"] = trimmedLine.replace("الشعب:", "").trim()
                    }
                    trimmedLine.startsWith("الشفت:") -> {
                        studentData["shift"] = trimmedLine.replace("الشفت:", "").trim()
                    }
                    trimmedLine.startsWith("الحالة:") -> {
                        studentData["status"] = trimmedLine.replace("الحالة:", "").trim()
                    }
                    trimmedLine.startsWith("وقت المسح:") -> {
                        studentData["scanTime"] = trimmedLine.replace("وقت المسح:", "").trim()
                    }
                }
            }
        }
        
        // إضافة الطالب الأخير
        if (studentData.isNotEmpty()) {
            val name = studentData["name"]
            val id = studentData["id"]
            val status = studentData["status"]
            val department = studentData["department"]
            val sections = studentData["sections"]
            val shift = studentData["shift"]
            val scanTime = studentData["scanTime"]
            
            csvLines.add("$name,$id,$status,$department,$sections,$shift,$scanTime")
        }
        
        // إذا لم نجد طلاب، معالجة بسيطة كـ CSV
        if (csvLines.size == 1) {
            for (line in lines) {
                if (line.isNotEmpty() && !line.startsWith("#") && line.contains(",")) {
                    val parts = line.split(",")
                    if (parts.size >= 3) {
                        val name = parts[0]
                        val id = parts[1]
                        val status = parts[2]
                        val department = parts.getOrNull(3) ?: ""
                        val sections = parts.getOrNull(4) ?: ""
                        val shift = parts.getOrNull(5) ?: ""
                        val scanTime = parts.getOrNull(6) ?: ""
                        csvLines.add("$name,$id,$status,$department,$sections,$shift,$scanTime")
                    }
                }
            }
        }
        
        return csvLines.joinToString("\n")
    }
    
    /**
     * Returns the whole text of the resolved file. A missing file and a read failure both return
     * an empty string, the same result as an empty file.
     */
    suspend fun readFileContent(file: DownloadedFile): String = withContext(Dispatchers.IO) {
        try {
            val filePath = getFilePathFromDownloadedFile(file)
            val fileToRead = File(filePath)
            if (fileToRead.exists()) {
                fileToRead.readText()
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }
}

/**
 * Spreadsheet MIME type that openFile sets for .xlsx names. It is top-level and internal, so other
 * code in the module can use the same value.
 */
internal const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
