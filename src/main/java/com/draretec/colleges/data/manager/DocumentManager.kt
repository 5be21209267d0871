/*
 * Keeps one plain-text attendance log per schedule id in an "Attendance" folder of app storage,
 * and works out a session's state by searching that text for fixed marker lines.
 * saveAttendanceRecord creates or replaces "<scheduleId>.txt". addSessionEndNote,
 * addLatecomersSessionStart and addLateStudentToFile then append blocks to that same file, and
 * addLateStudentToFile works only after an end note exists. hasActiveSession and hasEndedSession
 * read the state from which markers are present, or from SharedPreferences flags for ids prefixed
 * "local_". Every public method does its file work on Dispatchers.IO and turns exceptions into
 * false, null or an empty list after printing the message.
 */
package com.draretec.colleges.data.manager

import android.content.Context
import com.draretec.colleges.data.models.StudentAttendanceData
import com.draretec.colleges.security.ApiUrlObfuscator
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Document Manager
 * مدير الوثائق لحفظ ملفات الحضور
 * 
 * حفظ ملفات الحضور بصيغة txt
 * توفير عمليات قراءة واستخراج البيانات من الملفات
 */
@Singleton
class DocumentManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so the internal
     * filesDir is used instead; as a getter, this choice is made again on every access.
     */
    private val documentsDirectory: File
        get() = context.getExternalFilesDir(null) ?: context.filesDir
    
    /**
     * Re-evaluated on each access, so the folder is created on first use and created again if it
     * has been removed; every file path in this class is resolved against it.
     */
    private val attendanceDirectory: File
        get() = File(documentsDirectory, "Attendance").apply {
            if (!exists()) mkdirs()
        }
    
    /**
     * حفظ سجل الحضور في ملف txt
     */
    suspend fun saveAttendanceRecord(
        scheduleId: String,
        courseName: String,
        courseCode: String,
        departmentName: String,
        lectureNumber: String,
        sectionName: String,
        date: Date,
        attendanceData: List<StudentAttendanceData>,
        teacherName: String,
        shift: String,
        totalStudents: Int
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // The file name is the schedule id itself, and later methods rebuild the same name to
            // find the file, so an id must be usable as a file name.
            val fileName = "$scheduleId.txt"
            // There is no check for an existing file: writeText below replaces it, so saving again
            // for the same id discards any end note, latecomers note or late students appended
            // since.
            val file = File(attendanceDirectory, fileName)
            
            // تنسيق التاريخ والوقت
            val dateFormatter = SimpleDateFormat("EEEE, d MMMM yyyy 'at' h:mm:ss a zzzz", Locale.ENGLISH)
            // Only the final "saved" line uses this pattern and the device locale; the two English
            // patterns are for the header and session lines.
            val currentDateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // Same as the header pattern but without the seconds field.
            val sessionDateFormatter = SimpleDateFormat("EEEE, d MMMM yyyy 'at' h:mm a zzzz", Locale.ENGLISH)
            
            // بدء كتابة الملف
            val content = buildString {
                // كتابة معلومات الملف الأساسية
                appendLine("===== سجل الحضور =====")
                appendLine("معرف الجدولة: $scheduleId")
                appendLine("اسم المقرر: $courseName")
                appendLine("رمز المقرر: $courseCode")
                appendLine("اسم القسم: $departmentName")
                appendLine("رقم المحاضرة: $lectureNumber")
                appendLine("اسم الشعبة: $sectionName")
                appendLine("اسم المدرس: $teacherName")
                // The created, session and saved lines are all formatted from the same date
                // argument, not from the clock at write time.
                appendLine("تم الإنشاء: ${dateFormatter.format(date)}")
                appendLine("")
                
                // hasActiveSession treats this header, or the new-session line below, as proof
                // that attendance data exists, so every file written here counts as active until
                // an end note is appended.
                appendLine("===== سجل الجلسات =====")
                
                // إضافة جلسة جديدة
                appendLine("==================== جلسة جديدة ====================")
                appendLine("التاريخ والوقت: ${sessionDateFormatter.format(date)}")
                // Any shift value other than "evening", including an empty one, is labelled as
                // morning; the same mapping is applied to each student.
                appendLine("الشفت: ${if (shift == "evening") "مسائي" else "صباحي"}")
                appendLine("عدد الطلاب: $totalStudents")
                appendLine("")
                
                // إضافة كل الطلاب
                attendanceData.forEachIndexed { index, student ->
                    appendLine("${index + 1}. الاسم: ${student.name}")
                    // The numbered name line above is the only line extractRegisteredStudents
                    // takes names from, through its "<number>. الاسم: " prefix, so changing that
                    // layout stops names being found.
                    appendLine("   الرقم الجامعي: ${student.id}")
                    appendLine("   القسم: ${student.department}")
                    appendLine("   الشعب: ${student.allSections}")
                    appendLine("   الشفت: ${if (student.shift == "evening") "مسائي" else "صباحي"}")
                    appendLine("   الحالة: ${student.status}")
                    // The expelled and uniform lines appear only when their flag is set, so
                    // student blocks can differ in line count; each block ends with a blank line.
                    if (student.isExpelled) {
                        appendLine("   ملاحظة: مطرود")
                    }
                    if (student.isAgainstUniform) {
                        appendLine("   مخالف للزي: 1")
                    }
                    appendLine("")
                }
                
                appendLine("تم الحفظ: ${currentDateFormatter.format(date)}")
                appendLine("================================================")
            }
            
            // Writes the whole text in one call as UTF-8, and every reader in this class decodes
            // with UTF-8 as well.
            file.writeText(content, Charsets.UTF_8)
            println("✅ تم حفظ ملف الحضور: ${file.absolutePath}")
            // Returns true only after the write returns; any exception from formatting or writing
            // yields false with its message printed.
            true
        } catch (e: Exception) {
            println("❌ فشل في حفظ ملف الحضور: ${e.message}")
            false
        }
    }
    
    /**
     * استخراج أسماء الطلاب المسجلين للمود من ملفات الحضور المحفوظة
     */
    suspend fun extractRegisteredStudents(scheduleId: String): List<String> = withContext(Dispatchers.IO) {
        try {
            // Only the file saved for this exact scheduleId ("$scheduleId.txt") is matched.
            val matchingFiles = attendanceDirectory.listFiles { file ->
                file.isFile && file.nameWithoutExtension == scheduleId && file.extension == "txt"
            }
            
            // listFiles returns null when the folder can't be listed; that case and the no-file
            // case both give an empty list, the same result as a file with no names.
            if (matchingFiles.isNullOrEmpty()) {
                return@withContext emptyList()
            }
            
            // Names are kept in first-seen order; the contains check keeps each distinct name
            // once, so a student in the main session who is also added as a latecomer appears
            // once.
            val allStudentNames = mutableListOf<String>()
            
            matchingFiles.forEach { file ->
                val content = file.readText(Charsets.UTF_8)
                // Splitting on "\n" leaves any "\r" at line ends; the trim in the first branch
                // removes it.
                val lines = content.split("\n")
                
                lines.forEach { line ->
                    val nameLine = line.trim()
                    // البحث عن الأسطر التي تحتوي على البيانات: "رقم الطالب,اسم الطالب"
                    if (nameLine.matches(Regex("\\d+\\. الاسم: .*"))) {
                        // Name lines as written by saveAttendanceRecord: "1. الاسم: ..."
                        val studentName = nameLine.substringAfter("الاسم: ").trim()
                        // Example: the line "12. الاسم: Sara" yields "Sara"; an empty name after
                        // the prefix is dropped.
                        if (studentName.isNotEmpty() && !allStudentNames.contains(studentName)) {
                            allStudentNames.add(studentName)
                        }
                    } else if (line.isNotEmpty() && !line.startsWith("#") && line.contains(",") && !line.contains(":")) {
                        // The second comma-separated field is taken as the name. Lines starting
                        // with "#", without a comma or with a colon are skipped.
                        val components = line.split(",")
                        // Example: "7,Omar,CS" gives "Omar". Every line this class writes either
                        // has a colon or no comma, so in those files this branch matches nothing.
                        if (components.size >= 2) {
                            val studentName = components[1].trim()
                            if (studentName.isNotEmpty() && !allStudentNames.contains(studentName)) {
                                allStudentNames.add(studentName)
                            }
                        }
                    }
                }
            }
            
            allStudentNames
        } catch (e: Exception) {
            println("❌ فشل في استخراج الطلاب المسجلين: ${e.message}")
            emptyList()
        }
    }
    
    /**
     * الحصول على جميع ملفات الحضور
     */
    suspend fun getAllAttendanceFiles(): List<File> = withContext(Dispatchers.IO) {
        try {
            // Returns every .txt file in the folder, whatever its name, not only those named after
            // a schedule id.
            val files = attendanceDirectory.listFiles { file ->
                file.isFile && file.extension == "txt"
            }
            
            // listFiles returns null on an I/O error or when the path is not a folder; both cases
            // give an empty list.
            files?.toList() ?: emptyList()
        } catch (e: Exception) {
            println("❌ فشل في الحصول على ملفات الحضور: ${e.message}")
            emptyList()
        }
    }
    
    /**
     * حذف ملف حضور معين
     */
    suspend fun deleteAttendanceFile(fileName: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // fileName is used as given, so callers pass the full name including ".txt", unlike
            // the id-based methods that add it themselves.
            val file = File(attendanceDirectory, fileName)
            if (file.exists()) {
                file.delete()
                println("✅ تم حذف ملف الحضور: $fileName")
                true
            } else {
                println("❌ ملف الحضور غير موجود: $fileName")
                false
            }
        } catch (e: Exception) {
            println("❌ فشل في حذف ملف الحضور: ${e.message}")
            false
        }
    }
    
    /**
     * قراءة محتوى ملف حضور
     */
    suspend fun readAttendanceFile(fileName: String): String? = withContext(Dispatchers.IO) {
        try {
            // Like deleteAttendanceFile, this takes a full file name. null covers both a missing
            // file and a read error, so callers cannot tell them apart.
            val file = File(attendanceDirectory, fileName)
            if (file.exists()) {
                file.readText(Charsets.UTF_8)
            } else null
        } catch (e: Exception) {
            println("❌ فشل في قراءة ملف الحضور: ${e.message}")
            null
        }
    }
    
    /**
     * إضافة ملاحظة انتهاء الجلسة إلى ملف الحضور
     */
    suspend fun addSessionEndNote(scheduleId: String, endTime: Date? = null): Boolean = withContext(Dispatchers.IO) {
        try {
            val fileName = "$scheduleId.txt"
            val file = File(attendanceDirectory, fileName)
            
            // The end note is only added to a file that saveAttendanceRecord has already created;
            // otherwise the result is false.
            if (!file.exists()) {
                println("❌ الملف غير موجود لإضافة ملاحظة انتهاء الجلسة: $fileName")
                return@withContext false
            }
            
            val content = file.readText(Charsets.UTF_8)
            
            // Check if session end note already exists
            if (content.contains("===== انتهاء الجلسة =====")) {
                // The note is added at most once, so repeated calls return true without changing
                // the file, and the first end time stays the one addLateStudentToFile measures
                // from.
                println("✅ ملاحظة انتهاء الجلسة موجودة بالفعل في الملف: $fileName")
                return@withContext true
            }
            
            // This pattern must stay identical to the one in extractFirstSessionEndTime, which
            // parses the time written here. If they differ, parsing fails and the measured
            // lateness falls back to about zero.
            val dateFormatter = SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a zzzz", Locale.ENGLISH)
            // The raw string has no trimIndent, so it begins with a blank line and a line of
            // spaces, and the marker lines start at column 0. The "تم إنهاء جلسة الحضور:" line is
            // what the parser searches for. With no endTime, the current time is written.
            val endNote = """
            
===== انتهاء الجلسة =====
تم إنهاء جلسة الحضور: ${dateFormatter.format(endTime ?: Date())}
حالة الجلسة: منتهية
=========================
"""
            
            // Append the end note to the file
            file.writeText(content + endNote, Charsets.UTF_8)
            
            // The file was rewritten as old text plus note rather than opened for append; the
            // content on disk is the same either way.
            println("✅ تم إضافة ملاحظة انتهاء الجلسة بنجاح: $fileName")
            true
        } catch (e: Exception) {
            println("❌ فشل في إضافة ملاحظة انتهاء الجلسة: ${e.message}")
            false
        }
    }
    
    /**
     * إضافة ملاحظة بدء جلسة المتأخرين إلى ملف الحضور
     */
    suspend fun addLatecomersSessionStart(scheduleId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val fileName = "$scheduleId.txt"
            val file = File(attendanceDirectory, fileName)
            
            if (!file.exists()) {
                println("❌ ملف الحضور غير موجود: $fileName")
                return@withContext false
            }
            
            val content = file.readText(Charsets.UTF_8)
            
            // Check if latecomers session start note already exists
            if (content.contains("===== بدء جلسة المتأخرين =====")) {
                // Like the end note, this marker is written at most once per file.
                println("✅ ملاحظة بدء جلسة المتأخرين موجودة بالفعل في الملف: $fileName")
                return@withContext true
            }
            
            val dateFormatter = SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a zzzz", Locale.ENGLISH)
            // Always stamped with the current time. No end note is required, so this note can be
            // written before or after one.
            val sessionStartNote = """
            
===== بدء جلسة المتأخرين =====
تم بدء جلسة المتأخرين: ${dateFormatter.format(Date())}
حالة الجلسة: نشطة للمتأخرين
=============================
"""
            
            // Append the session start note to the file
            file.writeText(content + sessionStartNote, Charsets.UTF_8)
            
            println("✅ تم إضافة ملاحظة بدء جلسة المتأخرين بنجاح: $fileName")
            true
        } catch (e: Exception) {
            println("❌ فشل في إضافة ملاحظة بدء جلسة المتأخرين: ${e.message}")
            false
        }
    }
    
    /**
     * التحقق من وجود جلسة نشطة (غير منتهية) للمود
     */
    suspend fun hasActiveSession(scheduleId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Check for local scheduleId with local_ prefix
            if (scheduleId.startsWith("local_")) {
                // Example: "local_42" gives originalId "42" and the keys
                // "activeAttendanceSession_42_isActive" and
                // "activeAttendanceSession_42_scheduleId" in "attendance_prefs". This class only
                // reads these keys and never writes them.
                val originalId = scheduleId.removePrefix("local_")
                val sessionKey = "activeAttendanceSession_$originalId"
                val sharedPreferences = context.getSharedPreferences("attendance_prefs", Context.MODE_PRIVATE)
                
                val isActive = sharedPreferences.getBoolean("${sessionKey}_isActive", false)
                val identifier = sharedPreferences.getString("${sessionKey}_scheduleId", null)
                
                // Both the flag and a matching stored id are needed; a missing id (null) or one
                // for another schedule gives false. No file is consulted for these ids.
                return@withContext isActive && identifier == originalId
            }
            
            // التحقق من الملف المحلي
            val fileName = "$scheduleId.txt"
            val file = File(attendanceDirectory, fileName)
            
            if (!file.exists()) {
                return@withContext false
            }
            
            val content = file.readText(Charsets.UTF_8)
            
            // Check for session end notes
            val hasCompleteSessionEnd = content.contains("===== انتهاء الجلسة =====")
            val hasLatecomersEnd = content.contains("===== انتهاء جلسة المتأخرين =====")
            // Any file made by saveAttendanceRecord contains both headers, so for such files this
            // is always true.
            val hasAttendanceData = content.contains("===== سجل الجلسات =====") || content.contains("==================== جلسة جديدة ====================")
            val hasLatecomersStart = content.contains("===== بدء جلسة المتأخرين =====")
            
            // Session is active if:
            // 1. Has attendance data and no complete session end, OR
            // 2. Has latecomers start but no latecomers end
            val hasActiveMainSession = hasAttendanceData && !hasCompleteSessionEnd
            // This class writes the latecomers start marker but never the latecomers end marker,
            // so, judged from the file alone, a started latecomers session stays active.
            val hasActiveLatecomersSession = hasLatecomersStart && !hasLatecomersEnd
            
            // Example: a file with an end note followed by a latecomers start note gives main
            // false and latecomers true, so active is true while hasEndedSession also returns
            // true.
            val hasActiveLocal = hasActiveMainSession || hasActiveLatecomersSession
            
            return@withContext hasActiveLocal
        } catch (e: Exception) {
            println("❌ فشل في التحقق من وجود جلسة نشطة: ${e.message}")
            return@withContext false
        }
    }
    
    /**
     * Check if a module has an ended session saved locally (COMPLETED sessions only)
     */
    suspend fun hasEndedSession(scheduleId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Check for local scheduleId with local_ prefix
            if (scheduleId.startsWith("local_")) {
                val originalId = scheduleId.removePrefix("local_")
                val sessionKey = "activeAttendanceSession_$originalId"
                val sharedPreferences = context.getSharedPreferences("attendance_prefs", Context.MODE_PRIVATE)
                
                // Uses the same key scheme as hasActiveSession but reads the "_hasEnded" flag, so
                // both checks can be true at once for one id.
                val hasEnded = sharedPreferences.getBoolean("${sessionKey}_hasEnded", false)
                val identifier = sharedPreferences.getString("${sessionKey}_scheduleId", null)
                
                return@withContext hasEnded && identifier == originalId
            } else {
                // Check local file system for real scheduleId
                val fileName = "$scheduleId.txt"
                val file = File(attendanceDirectory, fileName)

                if (!file.exists()) {
                    return@withContext false
                }

                // The latecomers markers are ignored here, so a file without the end note gives
                // false even if a latecomers session was started.
                val content = file.readText(Charsets.UTF_8)

                // Only the COMPLETE session end marker indicates a fully ended session
                return@withContext content.contains("===== انتهاء الجلسة =====")
            }
        } catch (e: Exception) {
            println("❌ فشل في التحقق من وجود جلسة منتهية: ${e.message}")
            return@withContext false
        }
    }
    
    /**
     * Check if a session has been uploaded to the database
     */
    private suspend fun checkIfSessionUploaded(scheduleId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Use API to check database status
            val apiUrl = ApiUrlObfuscator.getSessionCheckUrl() + "?check_session_status=${scheduleId}"
            
            // Any connection or read error returns false from the whole method, so a network
            // failure gives the same result as a session that is not closed.
            val response = try {
                val url = java.net.URL(apiUrl)
                val connection = url.openConnection()
                connection.setRequestProperty("User-Agent", "Android App")
                // Connect and read timeouts are each set to 5000 ms.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.getInputStream().bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                println("❌ فشل في الاتصال بـ API: ${e.message}")
                return@withContext false
            }
            
            // Parse JSON response
            try {
                // Expects a shape like {"success": true, "data": {"session_exists": true,
                // "status": "closed"}}. Only that shape with status exactly "closed" returns true;
                // a missing key throws and becomes false.
                val jsonResponse = org.json.JSONObject(response)
                if (jsonResponse.getBoolean("success")) {
                    val data = jsonResponse.getJSONObject("data")
                    val sessionExists = data.getBoolean("session_exists")
                    if (sessionExists) {
                        val status = data.getString("status")
                        println("🔍 حالة الجلسة في قاعدة البيانات: $status")
                        return@withContext status == "closed"
                    }
                }
                return@withContext false
            } catch (e: Exception) {
                println("❌ فشل في تحليل استجابة API: ${e.message}")
                return@withContext false
            }
        } catch (e: Exception) {
            println("❌ فشل في التحقق من حالة الجلسة في قاعدة البيانات: ${e.message}")
            return@withContext false
        }
    }
    
    /**
     * Extract the first session end time from attendance file
     */
    private fun extractFirstSessionEndTime(content: String): Date {
        try {
            // Look for "تم إنهاء جلسة الحضور: " pattern in the content
            val lines = content.split("\n")
            // Returns on the first matching line; addSessionEndNote writes its note only once, so
            // files it produces hold a single match.
            for (line in lines) {
                if (line.contains("تم إنهاء جلسة الحضور:")) {
                    // Extract the date string after the colon
                    val dateString = line.replace("تم إنهاء جلسة الحضور:", "").trim()
                    
                    // Parse the date string
                    val dateFormatter = SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a zzzz", Locale.ENGLISH)
                    // A null parse result gives the current time. A parse exception is caught
                    // below and also ends in the current time, so the lateness measured from it is
                    // about zero.
                    return dateFormatter.parse(dateString) ?: Date()
                }
            }
        } catch (e: Exception) {
            println("❌ فشل في استخراج وقت انتهاء الجلسة: ${e.message}")
        }
        
        // If we can't find the session end time, return current date
        return Date()
    }
    
    /**
     * Add a latecomer student to an existing attendance file
     */
    suspend fun addLateStudentToFile(
        scheduleId: String,
        studentData: StudentAttendanceData,
        sectionName: String
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            val fileName = "$scheduleId.txt"
            val file = File(attendanceDirectory, fileName)
            
            if (!file.exists()) {
                println("❌ ملف الحضور غير موجود: $fileName")
                return@withContext false
            }
            
            // Read existing content
            val content = file.readText(Charsets.UTF_8)
            
            // Check if there's a session end time in the file
            if (!content.contains("===== انتهاء الجلسة =====")) {
                // A late student can only be added after addSessionEndNote has run, since lateness
                // is measured from the end time.
                println("❌ لم يتم العثور على ملاحظة انتهاء الجلسة في الملف: $fileName")
                return@withContext false
            }
            
            // Extract the first session end time from the file
            val sessionEndTime = extractFirstSessionEndTime(content)
            
            // Calculate the difference in minutes
            val currentTime = Date()
            // Positive when now is after the end time; negative if the device clock reads earlier
            // than the stored end time.
            val timeDifferenceMillis = currentTime.time - sessionEndTime.time
            // Integer division truncates. The end time is stored to the minute, so an end at
            // 10:00:50 reads back as 10:00:00; a call at 10:05:30 then gives 330000 ms, which is 5
            // minutes and "متأخر".
            val timeDifferenceMinutes = (timeDifferenceMillis / (1000 * 60)).toInt()
            
            // Debug time calculation
            println("🕐 حساب الوقت في DocumentManager:")
            println("   الوقت الحالي: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentTime)}")
            println("   وقت انتهاء الجلسة الأولى: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(sessionEndTime)}")
            println("   الفرق بالثواني: $timeDifferenceMillis")
            println("   الفرق بالدقائق: $timeDifferenceMinutes")
            
            // Determine the late type based on time difference using only: متأخر 0-5، تأخير متوسط 6-10، تأخير شديد 11+
            val lateType = when {
                // Examples: 5 minutes gives "متأخر", 7 gives "تأخير متوسط", and 11 or more gives
                // "تأخير شديد"; a negative difference also falls to the else branch and gets
                // "تأخير شديد".
                timeDifferenceMinutes in 0..5 -> "متأخر"
                timeDifferenceMinutes in 6..10 -> "تأخير متوسط"
                else -> "تأخير شديد" // 11+ minutes
            }
            
            // Create the formatted student entry - NO SESSION END MARKER
            val dateFormatter = SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a zzzz", Locale.ENGLISH)
            // Each late student gets a separate block with its own header, "عدد الطلاب: 1" and
            // numbering from 1, so extractRegisteredStudents reads the name like any other.
            val latecomerEntry = buildString {
                // Add latecomers section header
                appendLine("")
                // This header contains none of the markers that hasActiveSession or
                // hasEndedSession look for, so adding late students leaves both results unchanged.
                appendLine("==================== الطلاب المضافين بعد انتهاء الجلسة ====================")
                appendLine("التاريخ والوقت: ${dateFormatter.format(currentTime)}")
                appendLine("وقت انتهاء الجلسة: ${dateFormatter.format(sessionEndTime)}")
                appendLine("عدد دقائق التأخير: $timeDifferenceMinutes دقيقة")
                appendLine("نوع التأخير: $lateType")
                appendLine("عدد الطلاب: 1")
                appendLine("")
                
                // Add student data
                appendLine("1. الاسم: ${studentData.name}")
                appendLine("   الرقم الجامعي: ${studentData.id}")
                appendLine("   القسم: ${studentData.department}")
                appendLine("   الشعب: ${studentData.allSections}")
                appendLine("   الشفت: ${if (studentData.shift == "evening") "مسائي" else "صباحي"}")
                appendLine("   الحالة: ${studentData.status}")
                if (studentData.isExpelled) {
                    appendLine("   ملاحظة: مطرود")
                }
                // Unlike the main session block, this block never writes the uniform flag, and the
                // lateness note is always added.
                appendLine("   ملاحظة: $lateType - تم الإضافة بعد انتهاء الجلسة بـ $timeDifferenceMinutes دقيقة")
                
                // Add section info if different from filter
                if (sectionName.split("،").none { studentData.allSections.contains(it.trim()) } && studentData.allSections != "غير محدد") {
                    appendLine("   ملاحظة إضافية: الطالب من شعبة مختلفة (شعبة المحاضرة: $sectionName)")
                }
                
                appendLine("")
                appendLine("تم الحفظ: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentTime)}")
                appendLine("================================================")
            }
            
            // Append the latecomer entry to the file
            val newContent = content + latecomerEntry
            // The file is written in one call as old content plus the new block, so a failure
            // before this line leaves the file unchanged.
            file.writeText(newContent, Charsets.UTF_8)
            
            println("✅ تم إضافة الطالب المتأخر بنجاح: ${studentData.name} (متأخر $timeDifferenceMinutes دقيقة)")
            true
        } catch (e: Exception) {
            println("❌ فشل في إضافة الطالب المتأخر: ${e.message}")
            false
        }
    }
}
