/*
 * Builds a one-sheet XLSX attendance report for a single lecture and streams it to a
 * caller-supplied OutputStream, returning true on success and false on any exception. The sheet
 * has a title row, a block of labelled lecture details, an export timestamp, a header row and one
 * row per student, colour-coded by attendance status. All fonts and cell styles are created once
 * per workbook before any rows are written, and every row is then placed at a running row index.
 */
package com.draretec.colleges.utils

import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.StudentAttendance
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.poi.ss.usermodel.BorderStyle
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.HorizontalAlignment
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.usermodel.VerticalAlignment
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Holds no state between calls: each call builds and closes its own workbook, so one injected
 * instance can serve concurrent exports.
 */
@Singleton
class ExcelExportManager @Inject constructor() {

    /**
     * Runs on Dispatchers.IO because building and writing the workbook is blocking work. The
     * caller owns outputStream: it is written to but never closed here. Errors are not thrown to
     * the caller; they show up only as a false result.
     */
    suspend fun generateAttendanceReport(
        scheduleItem: ScheduleItem,
        attendances: List<StudentAttendance>,
        outputStream: OutputStream
    ): Boolean = withContext(Dispatchers.IO) {
        // Kept outside the try block so the catch branch can still close a workbook that was
        // created before the failure.
        var openWorkbook: XSSFWorkbook? = null
        try {
            val workbook = XSSFWorkbook().also { openWorkbook = it }
            val sheet = workbook.createSheet("Attendance Report")
            // Right-to-left display makes column 0 appear at the far right, matching the Arabic
            // labels.
            sheet.isRightToLeft = true

            // Styles
            val headerFont = workbook.createFont().apply {
                bold = true
                fontHeightInPoints = 12
                color = IndexedColors.WHITE.index
            }
            val dataFont = workbook.createFont().apply {
                fontHeightInPoints = 11
            }
            // Only the header style draws a top border. The data styles draw bottom, left and
            // right borders, so stacked rows still form a closed grid under the header.
            val headerStyle = workbook.createCellStyle().apply {
                fillForegroundColor = IndexedColors.DARK_BLUE.index
                fillPattern = FillPatternType.SOLID_FOREGROUND
                alignment = HorizontalAlignment.CENTER
                verticalAlignment = VerticalAlignment.CENTER
                setFont(headerFont)
                borderBottom = BorderStyle.THIN
                borderTop = BorderStyle.THIN
                borderRight = BorderStyle.THIN
                borderLeft = BorderStyle.THIN
            }

            // The three status styles differ only in fill colour. They are shared by every status
            // cell instead of being created per row, so the workbook's style count does not grow
            // with the number of students.
            val presentStyle = workbook.createCellStyle().apply {
                fillForegroundColor = IndexedColors.LIGHT_GREEN.index
                fillPattern = FillPatternType.SOLID_FOREGROUND
                alignment = HorizontalAlignment.CENTER
                setFont(dataFont)
                borderBottom = BorderStyle.THIN
                borderRight = BorderStyle.THIN
                borderLeft = BorderStyle.THIN
            }

            val absentStyle = workbook.createCellStyle().apply {
                fillForegroundColor = IndexedColors.ROSE.index
                fillPattern = FillPatternType.SOLID_FOREGROUND
                alignment = HorizontalAlignment.CENTER
                setFont(dataFont)
                borderBottom = BorderStyle.THIN
                borderRight = BorderStyle.THIN
                borderLeft = BorderStyle.THIN
            }

            val lateStyle = workbook.createCellStyle().apply {
                fillForegroundColor = IndexedColors.LEMON_CHIFFON.index
                fillPattern = FillPatternType.SOLID_FOREGROUND
                alignment = HorizontalAlignment.CENTER
                setFont(dataFont)
                borderBottom = BorderStyle.THIN
                borderRight = BorderStyle.THIN
                borderLeft = BorderStyle.THIN
            }

            val dataStyle = workbook.createCellStyle().apply {
                alignment = HorizontalAlignment.CENTER
                setFont(dataFont)
                borderBottom = BorderStyle.THIN
                borderRight = BorderStyle.THIN
                borderLeft = BorderStyle.THIN
            }

            val titleFont = workbook.createFont().apply {
                bold = true
                fontHeightInPoints = 14
            }
            // The title style sets only a larger bold font, with no fill, border or alignment.
            val titleStyle = workbook.createCellStyle().apply {
                setFont(titleFont)
            }

            // Plain style for the lecture info lines
            val infoFont = workbook.createFont().apply {
                fontHeightInPoints = 11
            }
            val infoStyle = workbook.createCellStyle().apply {
                setFont(infoFont)
            }

            // Trace of the layout: title at row 0, row 1 left empty, lecture details at rows 2 to
            // 6, export date at row 7, row 8 empty, headers at row 9 and student data from row 10
            // on.
            var rowIndex = 0

            // Title
            val titleRow = sheet.createRow(rowIndex++)
            val titleCell = titleRow.createCell(0)
            titleCell.setCellValue("المادة: ${scheduleItem.courseTitle}")
            titleCell.cellStyle = titleStyle

            // Empty row
            rowIndex++

            // Lecture Info
            val infoRow1 = sheet.createRow(rowIndex++)
            // Each detail row holds two label/value cells, in columns 0 and 2, leaving column 1
            // blank between them.
            infoRow1.createCell(0).apply {
                setCellValue("المادة: ${scheduleItem.courseTitle}")
                cellStyle = infoStyle
            }
            infoRow1.createCell(2).apply {
                setCellValue("الشعبة: ${scheduleItem.sectionName}")
                cellStyle = infoStyle
            }

            val infoRow2 = sheet.createRow(rowIndex++)
            infoRow2.createCell(0).apply {
                setCellValue("القسم: ${scheduleItem.departmentName}")
                cellStyle = infoStyle
            }
            // Optional fields that are null leave their cell absent, but the row itself is still
            // created above, so the rows below keep their fixed positions.
            scheduleItem.stageName?.let { stage ->
                infoRow2.createCell(2).apply {
                    setCellValue("المرحلة: $stage")
                    cellStyle = infoStyle
                }
            }

            val infoRow3 = sheet.createRow(rowIndex++)
            scheduleItem.teacherName?.let { teacher ->
                infoRow3.createCell(0).apply {
                    setCellValue("التدريسي: $teacher")
                    cellStyle = infoStyle
                }
            }
            // Only the exact string "evening" selects the first label; any other non-null value,
            // including different casing, gets the second label.
            scheduleItem.shift?.let { shift ->
                val shiftName = if (shift == "evening") "مسائي" else "صباحي"
                infoRow3.createCell(2).apply {
                    setCellValue("الدوام: $shiftName")
                    cellStyle = infoStyle
                }
            }

            val infoRow4 = sheet.createRow(rowIndex++)
            scheduleItem.roomName?.let { room ->
                infoRow4.createCell(0).apply {
                    setCellValue("القاعة: $room")
                    cellStyle = infoStyle
                }
            }
            scheduleItem.lectureNumber?.let { num ->
                infoRow4.createCell(2).apply {
                    setCellValue("رقم المحاضرة: $num")
                    cellStyle = infoStyle
                }
            }

            val infoRow5 = sheet.createRow(rowIndex++)
            scheduleItem.sessionStartTime?.let { start ->
                infoRow5.createCell(0).apply {
                    setCellValue("بدء الجلسة: $start")
                    cellStyle = infoStyle
                }
            }
            scheduleItem.sessionEndTime?.let { end ->
                infoRow5.createCell(2).apply {
                    setCellValue("انتهاء الجلسة: $end")
                    cellStyle = infoStyle
                }
            }

            // Date row
            val dateRow = sheet.createRow(rowIndex++)
            dateRow.createCell(0).apply {
                // Uses the device's default locale and time zone, and the 24-hour "yyyy-MM-dd
                // HH:mm:ss" pattern.
                setCellValue("تاريخ التصدير: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())}")
                cellStyle = infoStyle
            }

            // Empty row
            rowIndex++

            // Headers
            val headerRow = sheet.createRow(rowIndex++)
            // The order of this list sets the column indices that the data rows below write into:
            // name 0, barcode 1, status 2, scan time 3, section 4.
            val headers = listOf("اسم الطالب", "الباركود", "الحالة", "وقت المسح", "الشعبة")
            headers.forEachIndexed { index, header ->
                val cell = headerRow.createCell(index)
                cell.setCellValue(header)
                cell.cellStyle = headerStyle
            }

            // Data rows
            val sortedAttendances = attendances.sortedBy { it.student.name }
            // Sorted by the nullable student name. Kotlin's sortedBy places null names before all
            // non-null ones, and students with equal names keep their input order.
            sortedAttendances.forEach { attendance ->
                val row = sheet.createRow(rowIndex++)

                // Student name
                val nameCell = row.createCell(0)
                // Name and barcode fall back to a placeholder and an empty string respectively, so
                // a cell is always written.
                nameCell.setCellValue(attendance.student.name ?: "غير معروف")
                nameCell.cellStyle = dataStyle

                // Barcode
                val barcodeCell = row.createCell(1)
                barcodeCell.setCellValue(attendance.student.barcode ?: "")
                barcodeCell.cellStyle = dataStyle

                // Status
                val statusCell = row.createCell(2)
                // Lateness counts only for present students. A record with isPresent false is
                // shown as absent even when isLate is true. The style choice just below must keep
                // these same branch conditions so the text and colour agree.
                val statusText = when {
                    attendance.isPresent && attendance.isLate -> "حاضر (متأخر)"
                    attendance.isPresent -> "حاضر"
                    else -> "مغيب"
                }
                statusCell.setCellValue(statusText)

                // Color based on status
                statusCell.cellStyle = when {
                    attendance.isPresent && attendance.isLate -> lateStyle
                    attendance.isPresent -> presentStyle
                    else -> absentStyle
                }

                // Scan time
                val timeCell = row.createCell(3)
                // A present student with no scanTime gets "-", the same as an absent student.
                if (attendance.isPresent && attendance.scanTime != null) {
                    val timeStr = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                        .format(attendance.scanTime)
                    timeCell.setCellValue(timeStr)
                } else {
                    timeCell.setCellValue("-")
                }
                timeCell.cellStyle = dataStyle

                // Section
                val sectionCell = row.createCell(4)
                sectionCell.setCellValue(attendance.student.sectionName ?: "-")
                sectionCell.cellStyle = dataStyle
            }

            // Adjust column widths
            sheet.setColumnWidth(0, 30 * 256)  // Student name
            // Widths are in units of 1/256 of a character, so 15 * 256 = 3840 units is about 15
            // characters.
            sheet.setColumnWidth(1, 15 * 256)  // Barcode
            sheet.setColumnWidth(2, 15 * 256)  // Status
            sheet.setColumnWidth(3, 15 * 256)  // Scan time
            sheet.setColumnWidth(4, 20 * 256)  // Section

            // Write to output stream
            workbook.write(outputStream)
            // Closed only after the write succeeds. The catch branch handles closing when any
            // earlier step throws.
            workbook.close()

            true
        } catch (e: Exception) {
            // Catches every Exception, including a failure in the write itself, and turns it into
            // a false result. Closing the workbook is wrapped in runCatching so a second failure
            // cannot escape the catch branch.
            e.printStackTrace()
            openWorkbook?.let { runCatching { it.close() } }
            false
        }
    }
}
