/*
 * Builds the key-value payload for one attendance session and its scanned students, ready to be
 * serialized as JSON. toJSON reads the session entity, the student list and the optional custom
 * date held by this class. With a custom date, it moves the session's start and end onto that day
 * and keeps their clock times. It also decides whether the stored schedule id is sent or replaced
 * by an empty string.
 */
package com.draretec.colleges.data.manager

import com.draretec.colleges.data.local.database.AttendanceSessionEntity
import com.draretec.colleges.data.local.database.AttendanceStudentEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * بيانات جلسة الحضور مع الطلاب والتاريخ المخصص
 */
data class AttendanceSessionData(
    val session: AttendanceSessionEntity,
    val students: List<AttendanceStudentEntity>,
    val customDate: java.util.Date?
) {
    /**
     * تحويل البيانات إلى خريطة بصيغة JSON
     */
    fun toJSON(forceNewSchedule: Boolean = false): Map<String, Any?> {
        // تنسيق التواريخ (yyyy-MM-dd HH:mm:ss)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            // Locale.US keeps digits and separators ASCII. Formatting in the default zone matches
            // the Calendar instances below, which also use it, so merged times print as the same
            // wall-clock values, and every timestamp including each student's scan time shares
            // this format.
            timeZone = TimeZone.getDefault()
        }

        // Optional keys are added only when present, so the receiver sees missing keys rather than
        // nulls for course_id, department_id, stage_id, shift, lecture_type, end_time and
        // custom_date.
        val result = mutableMapOf<String, Any?>()

        // إرسال schedule_id بدون البادئة local_ أو سلسلة فارغة إذا كانت الجلسة محلية أو بتاريخ مخصص
        val sid = session.scheduleId
            .removePrefix("local_").let {
                // Strips every repeated prefix, so "local_local_42" becomes "42".
                var current: String = it
                while (current.startsWith("local_")) {
                    current = current.removePrefix("local_")
                }
                current
            }
        // The id is sent only when no new schedule is forced, the stripped id is non-empty, the
        // stored id has no local_ prefix and there is no custom date. For example, "15" with no
        // custom date is sent as "15", while "local_15" or any custom date gives "".
        result["schedule_id"] = if (
            forceNewSchedule ||
            sid.isEmpty() ||
            session.scheduleId.startsWith("local_") ||
            customDate != null
        ) "" else sid
        result["course_name"] = session.courseName
        result["course_code"] = session.courseCode
        result["department_name"] = session.departmentName
        result["lecture_number"] = session.lectureNumber

        // إرسال المعرفات إذا لم تكن فارغة
        session.courseId?.takeIf { it.isNotEmpty() }?.let { result["course_id"] = it }
        session.departmentId?.takeIf { it.isNotEmpty() }?.let { result["department_id"] = it }
        session.stageId?.takeIf { it.isNotEmpty() }?.let { result["stage_id"] = it }

        // استبدال الفاصلة العربية بـ "و" في أسماء الشعب
        val sectionNamesNormalized = session.getSectionNames()
            .joinToString(" و ")
            .replace("،", " و ")
            .replace(",", " و ")
        // Joining with " و " and then replacing Arabic and Latin commas splits names that
        // themselves hold comma-separated lists the same way, so ["A", "B،C"] becomes "A و B و C".
        result["section_names"] = sectionNamesNormalized

        session.shift?.let { result["shift"] = it }
        session.lectureType?.let { result["lecture_type"] = it }

        // معالجة التواريخ مع دمج customDate إذا كان موجوداً
        val calendar = Calendar.getInstance()
        // startTime is epoch milliseconds and is always present; endTime may be null, in which
        // case no end_time key is written.
        var startDate = java.util.Date(session.startTime)
        var endDate = session.endTime?.let { java.util.Date(it) }

        // إذا كان هناك customDate، ندمج التاريخ مع وقت الجلسة الأصلي
        if (customDate != null) {
            android.util.Log.d("AttendanceDatabaseManager", "استخدام customDate: ${dateFormat.format(customDate)}")
            
            // أولاً: نحفظ مكونات customDate (السنة والشهر واليوم)
            calendar.time = customDate
            val customYear = calendar.get(Calendar.YEAR)
            val customMonth = calendar.get(Calendar.MONTH)
            val customDay = calendar.get(Calendar.DATE)
            
            android.util.Log.d("AttendanceDatabaseManager", "customDate components: year=$customYear, month=$customMonth, day=$customDay")
            
            // ثانياً: نجلب الوقت من startDate الأصلي
            val originalCalendar = Calendar.getInstance()
            originalCalendar.time = startDate
            val hour = originalCalendar.get(Calendar.HOUR_OF_DAY)
            val minute = originalCalendar.get(Calendar.MINUTE)
            val second = originalCalendar.get(Calendar.SECOND)
            
            android.util.Log.d("AttendanceDatabaseManager", "start_time قبل التعديل: ${dateFormat.format(startDate)}")
            
            // ثالثاً: ندمج بينهما - التاريخ من customDate والوقت من startDate
            originalCalendar.set(customYear, customMonth, customDay, hour, minute, second)
            startDate = originalCalendar.time
            
            android.util.Log.d("AttendanceDatabaseManager", "start_time بعد التعديل: ${dateFormat.format(startDate)}")
            
            // تطبيق نفس التعديل على end_time إذا كان موجوداً
            if (endDate != null) {
                // Reuses the same Calendar: the end keeps its own clock time but is placed on the
                // same custom day as the start.
                originalCalendar.time = endDate
                val origHour = originalCalendar.get(Calendar.HOUR_OF_DAY)
                val origMinute = originalCalendar.get(Calendar.MINUTE)
                val origSecond = originalCalendar.get(Calendar.SECOND)
                originalCalendar.set(customYear, customMonth, customDay, origHour, origMinute, origSecond)
                endDate = originalCalendar.time
            }
            
            // نضيف أيضاً الحقل custom_date للإشارة إلى التاريخ المخصص
            val customDateStr = dateFormat.format(customDate)
            result["custom_date"] = customDateStr
            android.util.Log.d("AttendanceDatabaseManager", "تم إضافة custom_date إلى JSON: ${result["custom_date"]}")
        } else {
            android.util.Log.d("AttendanceDatabaseManager", "لا يوجد customDate - سيستخدم التاريخ الحالي")
        }

        val startTimeStr = dateFormat.format(startDate)
        result["start_time"] = startTimeStr
        android.util.Log.d("AttendanceDatabaseManager", "start_time في JSON: ${result["start_time"]}")

        endDate?.let {
            val endTimeStr = dateFormat.format(it)
            result["end_time"] = endTimeStr
            android.util.Log.d("AttendanceDatabaseManager", "end_time في JSON: ${result["end_time"]}")
        }

        result["is_ended"] = session.isEnded

        // إضافة الطلاب
        result["students"] = students.map { student ->
            mapOf(
                "barcode" to student.studentBarcode,
                "name" to student.studentName,
                "department" to (student.department ?: ""),
                "section_names" to student.getSectionNames(),
                "shift" to (student.shift ?: ""),
                "status" to student.status,
                "note" to (student.note ?: ""),
                "is_expelled" to student.isExpelled,
                "is_against" to student.isAgainst,
                "rfid" to (student.studentRfid ?: ""),
                "scanned_at" to dateFormat.format(java.util.Date(student.scannedAt)),
                "qr_data" to (student.qrData ?: ""),
                "qr_signature" to (student.qrSignature ?: "")
            )
        }

        return result
    }
}
