/*
 * Keeps attendance sessions, their scanned students and locally created lectures in the on-device
 * database, behind one injected singleton. Every entry point first strips all leading "local_"
 * prefixes from the schedule id, so a lecture id and its session id meet on the same bare key. A
 * session goes through saveSession (active), then endSession (ended), then getSessionForUpload,
 * and the cleanup methods delete it once it is flagged as uploaded and old enough. Most methods
 * catch every exception, print it and return false, null, zero or an empty result instead of
 * throwing. restoreLocalBackup rebuilds a lecture and a session from backup fields by calling
 * saveSession and endSession in that order.
 */
package com.draretec.colleges.data.manager

import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.local.database.AttendanceDao
import com.draretec.colleges.data.local.database.AttendanceSessionEntity
import com.draretec.colleges.data.local.database.AttendanceStudentEntity
import com.draretec.colleges.data.local.database.LocalLectureDao
import com.draretec.colleges.data.local.database.LocalLectureEntity
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.data.models.StudentAttendanceData
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * مدير السجلات المحلية للحضور
 * يوفر واجهة للعمليات على قاعدة البيانات المحلية
 */
@Singleton
class AttendanceDatabaseManager @Inject constructor(
    private val attendanceDao: AttendanceDao,
    private val localLectureDao: LocalLectureDao,
    private val preferencesManager: PreferencesManager
) {

    /**
     * حفظ الجلسة وبيانات الطلاب في قاعدة البيانات المحلية
     */
    suspend fun saveSession(
        scheduleId: String,
        courseName: String,
        courseCode: String,
        departmentName: String,
        lectureNumber: String,
        stageName: String,
        sectionNames: List<String>,
        shift: String?,
        lectureType: String,
        startTime: Date,
        attendanceData: List<StudentAttendanceData>,
        isEnded: Boolean = false,
        courseId: String? = null,
        departmentId: String? = null,
        stageId: String? = null
    ): Boolean {
        return try {
            // تنظيف scheduleId من جميع بادئات local_ إذا كانت موجودة
            var cleanId = scheduleId
            // The loop removes repeated prefixes, for example "local_local_abc" becomes "abc"; a
            // single removePrefix would leave "local_abc" and store a second session row under a
            // different key.
            while (cleanId.startsWith("local_")) cleanId = cleanId.removePrefix("local_")
            // The section list is stored as one JSON string column, so its order is kept exactly
            // as passed.
            val sectionNamesJson = Gson().toJson(sectionNames)
            val now = System.currentTimeMillis()

            // جلب الجلسة الأصلية إذا كانت موجودة
            val existing = attendanceDao.getSessionById(cleanId)

            // حفظ الجلسة مع الاحتفاظ بـ createdAt
            val session = AttendanceSessionEntity(
                id = cleanId,
                scheduleId = cleanId,
                courseName = courseName,
                courseCode = courseCode,
                departmentName = departmentName,
                lectureNumber = lectureNumber,
                stageName = stageName,
                courseId = courseId,
                departmentId = departmentId,
                stageId = stageId,
                sectionNamesJson = sectionNamesJson,
                shift = shift,
                lectureType = lectureType,
                startTime = startTime.time,
                endTime = if (isEnded) Date().time else null,
                isEnded = isEnded,
                createdAt = existing?.createdAt ?: now,
                updatedAt = now
            )
            // Both id and scheduleId are the cleaned schedule id, so each schedule has at most one
            // session row. Saving again overwrites that row and keeps the original createdAt. When
            // isEnded is true, endTime is the time of this call, not a value the caller passes.
            if (existing == null) {
                attendanceDao.insertSession(session)
            } else {
                // Students are deleted after the update and reinserted just below. Each save
                // therefore replaces the whole roster; because saveStudents gives every row a
                // fresh UUID, reinserting without this delete would duplicate every student.
                attendanceDao.updateSession(session)
                // حذف جميع الطلاب السابقين قبل إعادة الإدخال
                attendanceDao.deleteStudentsBySessionId(cleanId)
            }

            // حفظ بيانات الطلاب
            saveStudents(cleanId, attendanceData)
            // True here only means that no exception reached this catch. saveStudents catches its
            // own exceptions and returns a Boolean that this method does not read.
            true
        } catch (e: Exception) {
            println("❌ فشل في حفظ الجلسة: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * إنهاء الجلسة (تحديث الحالة إلى منتهية)
     * - إذا كانت الجلسة لمحاضرة محلية (تبدأ بـ local_)، يتم حفظ الوقت الفعلي مع تاريخ محدد (customDate)
     * - لغير المحلية يتم الحفظ بالشكل العادي
     */
    suspend fun endSession(scheduleId: String, endTime: Date): Boolean {
        return try {
            var cleanId = scheduleId
            while (cleanId.startsWith("local_")) cleanId = cleanId.removePrefix("local_")
            // Only an active session can be ended. Calling this for a session that is already
            // ended, or that was never saved, returns false and changes nothing.
            val session = attendanceDao.getActiveSession(cleanId) ?: return false
            var endTimeToSave: Date = endTime
            // This test reads the original scheduleId, not cleanId. The custom date is applied
            // only when the caller passed the prefixed form, even though the lookup below tries
            // both forms of the id.
            if (scheduleId.startsWith("local_")) {
                // البحث عن المحاضرة المحلية
                val localLecture = localLectureDao.getLectureById("local_$cleanId")
                    ?: localLectureDao.getLectureById(cleanId)
                val customDate = localLecture?.customDate
                if (customDate != null && customDate > 0L) {
                    // دمج التاريخ المحدد مع الوقت الفعلي
                    val customDateObj = Date(customDate)
                    // The calendar fields are combined so that the day comes from customDate and
                    // the time from endTime. For example, if the scan ended at 14:30 on the
                    // device's current day and the lecture's customDate is another day, the saved
                    // end is 14:30 on that custom day. Seconds and milliseconds come from endTime,
                    // and the device's default time zone is used.
                    val calendar = Calendar.getInstance()
                    calendar.time = customDateObj
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH)
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    calendar.time = endTime
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, day)
                    endTimeToSave = calendar.time
                }
            }
            // The row is addressed by session.id, which saveSession made equal to the cleaned
            // schedule id.
            attendanceDao.endSession(
                sessionId = session.id,
                endTime = endTimeToSave.time,
                updatedAt = Date().time
            )
            // The end query sets only endDateTime; isEnded, which the upload and the lecture's card read, goes with it.
            attendanceDao.getSessionById(session.id)?.let { attendanceDao.updateSession(it.copy(isEnded = true)) }
            // Any exception, including one from the follow-up update, turns the result into false,
            // even if the end time was already written.
            true
        } catch (e: Exception) {
            println("❌ فشل في إنهاء الجلسة: ${e.message}")
            false
        }
    }

    /**
     * حفظ بيانات الطلاب
     * يأخذ StudentAttendanceData مباشرة ويحفظها في قاعدة البيانات
     */
    private suspend fun saveStudents(sessionId: String, attendanceData: List<StudentAttendanceData>): Boolean {
        return try {
            // Students are inserted one at a time. If one insert throws, the rows inserted before
            // it remain and the rest are skipped.
            attendanceData.forEach { student ->
                val studentEntity = AttendanceStudentEntity(
                    id = UUID.randomUUID().toString(),
                    sessionId = sessionId,
                    studentBarcode = student.id,
                    studentName = student.name,
                    department = student.department,
                    sectionNamesJson = Gson().toJson(student.sections),
                    shift = student.shift,
                    status = student.status,
                    note = null,
                    isExpelled = student.isExpelled,
                    isAgainst = student.isAgainstUniform,
                    studentRfid = student.rfid,
                    scannedAt = student.scannedAt,
                    createdAt = Date().time,
                    qrData = student.qrData,
                    qrSignature = student.qrSignature,
                )
                // Each student's sections are serialised separately from the session's section
                // list, so a student can belong to sections the session does not list.
                attendanceDao.insertStudent(studentEntity)
            }
            true
        } catch (e: Exception) {
            println("❌ فشل في حفظ الطلاب: ${e.message}")
            false
        }
    }

    /**
     * جلب بيانات الجلسة للرفع (إذا كانت منتهية)
     * يحتوي على customDate إذا كانت الجلسة لمحاضرة محلية
     */
    suspend fun getSessionForUpload(scheduleId: String): AttendanceSessionData? {
        return try {
            var cleanId = scheduleId
            while (cleanId.startsWith("local_")) cleanId = cleanId.removePrefix("local_")
            // Only a session the DAO reports as ended is returned for upload; an active or missing
            // session yields null.
            val session = attendanceDao.getEndedSession(cleanId) ?: return null
            val students = attendanceDao.getStudentsBySessionId(session.id)
            
            // البحث عن customDate للمحاضرة المحلية
            var customDateToSave: Date? = null
            try {
                // cleanId has already lost every prefix, so this always builds "local_" + cleanId,
                // and the bare-id fallback below always runs when that lookup finds nothing.
                val lectureIdWithPrefix = if (cleanId.startsWith("local_")) cleanId else "local_$cleanId"
                // محاولة البحث عن المحاضرة باستخدام المعرف أولاً (مع prefix)
                var localLecture = localLectureDao.getLectureById(lectureIdWithPrefix)
                
                // إذا لم توجد، محاولة البحث بدون prefix
                if (localLecture == null && !cleanId.startsWith("local_")) {
                    localLecture = localLectureDao.getLectureById(cleanId)
                }
                
                android.util.Log.d("AttendanceDatabaseManager", "البحث عن customDate للمحاضرة المحلية: scheduleId=$scheduleId, dbScheduleId=$cleanId, lectureIdWithPrefix=$lectureIdWithPrefix")
                
                // customDate is set only when the lecture exists and its stored value is greater
                // than zero. A missing lecture, a null value or zero all leave it null.
                if (localLecture != null) {
                    // استخدام customDate إذا كان موجوداً
                    if (localLecture.customDate != null) {
                        if (localLecture.customDate > 0L) {
                            customDateToSave = Date(localLecture.customDate)
                            android.util.Log.d("AttendanceDatabaseManager", "✅ تم العثور على customDate: ${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(customDateToSave)}")
                        } else {
                            android.util.Log.d("AttendanceDatabaseManager", "customDate timestamp = 0 أو null")
                            android.util.Log.d("AttendanceDatabaseManager", "المحاضرة المحلية موجودة لكن customDate = null")
                        }
                    } else {
                        android.util.Log.d("AttendanceDatabaseManager", "المحاضرة المحلية موجودة لكن customDate = null")
                    }
                } else {
                    android.util.Log.d("AttendanceDatabaseManager", "المحاضرة المحلية غير موجودة")
                }
            } catch (e: Exception) {
                android.util.Log.e("AttendanceDatabaseManager", "خطأ في جلب customDate: ${e.message}")
                // تجاهل الخطأ وإرجاع الجلسة بدون customDate
            }
            
            // The customDate lookup sits in its own try, so a failure there still returns the
            // session and its students, just without customDate.
            val result = AttendanceSessionData(
                session = session,
                students = students,
                customDate = customDateToSave
            )
            
            result
        } catch (e: Exception) {
            println("❌ فشل في جلب الجلسة للرفع: ${e.message}")
            null
        }
    }

    /**
     * جلب جميع الجلسات المنتهية
     */
    suspend fun getAllEndedSessions(): Flow<List<AttendanceSessionEntity>> {
        return try {
            // The try only covers obtaining the Flow. An error raised while a caller collects it
            // is thrown at the collector, not caught here.
            attendanceDao.getAllEndedSessions()
        } catch (e: Exception) {
            println("❌ فشل في جلب الجلسات المنتهية: ${e.message}")
            kotlinx.coroutines.flow.flowOf(emptyList())
        }
    }

    /**
     * جلب جميع الجلسات
     */
    suspend fun getAllSessions(): Flow<List<AttendanceSessionEntity>> {
        return try {
            // As with the ended list, the empty fallback Flow is returned only when creating the
            // query throws.
            attendanceDao.getAllSessions()
        } catch (e: Exception) {
            println("❌ فشل في جلب جميع الجلسات: ${e.message}")
            kotlinx.coroutines.flow.flowOf(emptyList())
        }
    }

    /**
     * استخراج أسماء الطلاب المسجلين
     */
    suspend fun extractRegisteredStudents(scheduleId: String): List<String> {
        return try {
            var cleanId = scheduleId
            while (cleanId.startsWith("local_")) cleanId = cleanId.removePrefix("local_")
            // An active session is preferred, so this works both during scanning and after the
            // session has ended.
            val session = attendanceDao.getActiveSession(cleanId)
                ?: attendanceDao.getEndedSession(cleanId)
                ?: return emptyList()

            val students = attendanceDao.getStudentsBySessionId(session.id)
            // The values returned are each row's studentBarcode in DAO order, with duplicates
            // kept; names are not included.
            students.map { it.studentBarcode }
        } catch (e: Exception) {
            println("❌ فشل في استخراج الطلاب: ${e.message}")
            emptyList()
        }
    }

    /**
     * التحقق من وجود جلسة نشطة
     */
    suspend fun hasActiveSession(scheduleId: String): Boolean {
        return try {
            var cleanId = scheduleId
            while (cleanId.startsWith("local_")) cleanId = cleanId.removePrefix("local_")
            // True only while the DAO still reports the cleaned id as active, which endSession
            // changes.
            attendanceDao.getActiveSession(cleanId) != null
        } catch (e: Exception) {
            println("❌ فشل في التحقق من الجلسة النشطة: ${e.message}")
            false
        }
    }

    /**
     * جلب قيمة تحدد ما إذا كانت هناك أي جلسة نشطة لأي جدول (AttendanceSessionEntity)
     */
    suspend fun hasAnyActiveSession(): Boolean {
        return try {
            // This checks across all schedules, so it can be used to block starting a second
            // session anywhere.
            attendanceDao.getAllActiveSessions().isNotEmpty()
        } catch (e: Exception) {
            println("❌ فشل في التحقق من الجلسات النشطة: ${e.message}")
            false
        }
    }

    /**
     * التحقق من وجود جلسة منتهية في قاعدة البيانات لهذا الجدول
     */
    suspend fun hasEndedSession(scheduleId: String): Boolean {
        return try {
            var cleanId = scheduleId
            while (cleanId.startsWith("local_")) cleanId = cleanId.removePrefix("local_")
            // الشرط: لا توجد جلسة نشطة، ويوجد جلسة منتهية تمت ضمن نفس اليوم
            val activeSession = attendanceDao.getActiveSession(cleanId)
            // An active session for the same schedule always makes this false, even if an older
            // ended one exists.
            if (activeSession != null) return false
            val ended = attendanceDao.getEndedSession(cleanId)
            // The day test uses startTime, not endTime. For example, a session that started at
            // 23:50 and ended at 00:20 the next day returns false on the day it ended.
            if (ended != null && ended.isEnded) {
                // تحقق من أن startTime يقع في اليوم الحالي
                val today = Date()
                val sessionDate = Date(ended.startTime)
                // Being true means the schedule's session ended earlier on the device's current
                // calendar day.
                if (isSameDay(sessionDate, today)) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            println("❌ فشل في التحقق من وجود جلسة منتهية: ${e.message}")
            false
        }
    }

    /**
     * دالة مساعدة للتحقق من وقوع التاريخين في نفس اليوم
     */
    private fun isSameDay(d1: Date, d2: Date): Boolean {
        val c1 = Calendar.getInstance().apply { time = d1 }
        val c2 = Calendar.getInstance().apply { time = d2 }
        // Year and day-of-year are read in the device's default calendar and time zone, so two
        // instants a few minutes apart on either side of local midnight count as different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * إضافة طالب متأخر للجلسة
     * يضيف الطالب للجلسة وحقل lateStatus = "متأخر"
     * يحدث updatedAt للجلسة
     */
    suspend fun addLateStudent(scheduleId: String, studentData: StudentAttendanceData): Boolean {
        return try {
            var cleanId = scheduleId
            while (cleanId.startsWith("local_")) cleanId = cleanId.removePrefix("local_")
            // Late students can only be attached to an ended session. If the session is still
            // active or missing, this returns false.
            val session = attendanceDao.getEndedSession(cleanId) ?: return false
            val studentEntity = AttendanceStudentEntity(
                id = UUID.randomUUID().toString(),
                sessionId = session.id,
                studentBarcode = studentData.id,
                studentName = studentData.name,
                department = studentData.department,
                sectionNamesJson = Gson().toJson(studentData.sections),
                shift = studentData.shift,
                status = studentData.status,
                note = "متأخر",
                isExpelled = studentData.isExpelled,
                isAgainst = studentData.isAgainstUniform,
                studentRfid = studentData.rfid,
                scannedAt = studentData.scannedAt,
                createdAt = Date().time,
                qrData = studentData.qrData,
                qrSignature = studentData.qrSignature,
            )
            // No check for an existing barcode is made here, so adding the same student twice
            // yields two rows. Rows added this way are marked only by the note text.
            attendanceDao.insertStudent(studentEntity)
            // تحديث updatedAt للجلسة
            attendanceDao.updateSessionTimestamp(session.id, Date().time)
            // The session's updatedAt is bumped so that anything ordering or syncing by
            // modification time sees the added student.
            true
        } catch (e: Exception) {
            println("❌ فشل في إضافة الطالب المتأخر: ${e.message}")
            false
        }
    }

    /**
     * حذف الجلسة وجميع بيانات الطلاب المرتبطة بها من قاعدة البيانات المحلية
     */
    suspend fun deleteSession(scheduleId: String): Boolean {
        return try {
            var cleanId = scheduleId
            while (cleanId.startsWith("local_")) cleanId = cleanId.removePrefix("local_")
            // The ended session is looked up first, so whichever state the schedule's session is
            // in, it is the one removed.
            val session = attendanceDao.getEndedSession(cleanId) ?: attendanceDao.getActiveSession(cleanId) ?: return false
            // Students are deleted before the session row so that no student rows are left
            // pointing at a removed session.
            attendanceDao.deleteStudentsBySessionId(session.id)
            attendanceDao.deleteSession(session)
            true
        } catch (e: Exception) {
            println("❌ فشل في حذف الجلسة: ${e.message}")
            false
        }
    }

    /**
     * تنظيف الجلسات المرفوعة تلقائيًا (بعد أكثر من 50 ساعة)
     * عند التحقق من جلسة مرفوعة مضى عليها أكثر من 50 ساعة، يتم حذفها محليًا فقط
     * لا يؤثر الحذف على البيانات الموجودة على السيرفر - المحاضرة والجلسة وبيانات الحضور تبقى كاملة
     * فقط الجلسة وبيانات الحضور يتم حذفهما محليًا
     */
    suspend fun cleanupOldUploadedSessions(preferencesManager: com.draretec.colleges.data.local.PreferencesManager): Int {
        return try {
            // 50 × 60 × 60 × 1000 = 180,000,000 ms. A session that ended 51 hours ago passes the
            // test, while one that ended 49 hours ago is kept.
            val fiftyHoursInMillis = 50 * 60 * 60 * 1000L // 50 ساعة بالميلي ثانية
            val fiftyHoursAgo = System.currentTimeMillis() - fiftyHoursInMillis
            
            // first() takes one snapshot of the Flow, so sessions ended after this point are not
            // considered in this run.
            val allEndedSessions = attendanceDao.getAllEndedSessions().first()
            var deletedCount = 0
            val sessionsToDelete = mutableListOf<String>()
            
            // Sessions with a null endTime are skipped whatever their upload flag. The
            // preferencesManager used is the parameter passed in, not the injected field of the
            // same name.
            for (session in allEndedSessions) {
                // تحقق من أن الجلسة مضى عليها أكثر من 50 ساعة
                if (session.endTime != null && session.endTime < fiftyHoursAgo) {
                    var scheduleId = session.scheduleId
                    while (scheduleId.startsWith("local_")) scheduleId = scheduleId.removePrefix("local_")
                    
                    // تحقق من أن الجلسة مرفوعة (uploaded = true)
                    val isUploaded = preferencesManager.getBoolean("uploaded_$scheduleId", false) 
                                    || preferencesManager.getBoolean("uploaded_local_$scheduleId", false)
                    
                    // The upload flag is accepted under either key form, "uploaded_<id>" or
                    // "uploaded_local_<id>", using the stripped id.
                    if (isUploaded) {
                        sessionsToDelete.add(session.id)
                    }
                }
            }
            
            // حذف الجلسات المرفوعة القديمة محليًا فقط
            // لا يؤثر الحذف على البيانات الموجودة على السيرفر
            // الحذف يتم من قاعدة البيانات المحلية فقط
            for (sessionId in sessionsToDelete) {
                // Ids are collected first and deleted in a second pass over the same snapshot
                // list, so deletions never modify a collection while it is being iterated.
                val session = allEndedSessions.firstOrNull { it.id == sessionId }
                if (session != null) {
                    // حذف بيانات الحضور من قاعدة البيانات المحلية فقط (لا يؤثر على السيرفر)
                    attendanceDao.deleteStudentsBySessionId(sessionId)
                    // حذف الجلسة من قاعدة البيانات المحلية فقط (لا يؤثر على السيرفر)
                    attendanceDao.deleteSession(session)
                    deletedCount++
                    println("🗑️ تم حذف الجلسة محلياً: ${session.scheduleId} (لا يؤثر على السيرفر)")
                }
            }
            
            if (deletedCount > 0) {
                println("✅ تم حذف $deletedCount جلسة مرفوعة ومكتملة محلياً (مضى عليها 50 ساعة) - الحذف محلي فقط ولا يؤثر على السيرفر")
            }
            
            // Returns the number deleted in this run. An exception partway through returns 0, even
            // though rows deleted before it stay deleted.
            deletedCount
        } catch (e: Exception) {
            println("⚠️ خطأ أثناء حذف الجلسات القديمة: ${e.message}")
            0
        }
    }

    /**
     * تنظيف المحاضرات المحلية المرفوعة تلقائيًا (بعد أكثر من 50 ساعة)
     * عند التحقق من محاضرة محلية مرفوعة مضى عليها أكثر من 50 ساعة، يتم حذفها محليًا فقط
     * لا يؤثر الحذف على البيانات الموجودة على السيرفر - المحاضرة والجلسة وبيانات الحضور تبقى كاملة
     * يتم حذف:
     * - المحاضرة المحلية من LocalLectureDao
     * - الجلسة المرتبطة بها (إن وجدت) من AttendanceSessionEntity
     * - بيانات الحضور المرتبطة بالجلسة من AttendanceStudentEntity
     */
    suspend fun cleanupOldUploadedLocalLectures(preferencesManager: com.draretec.colleges.data.local.PreferencesManager): Int {
        return try {
            val fiftyHoursInMillis = 50 * 60 * 60 * 1000L // 50 ساعة بالميلي ثانية
            val fiftyHoursAgo = System.currentTimeMillis() - fiftyHoursInMillis
            
            // Local lecture ids may keep their "local_" prefix; the stripped form is used only for
            // the flag keys and the session lookup.
            val allLocalLectures = localLectureDao.getAllLectures().first()
            var deletedCount = 0
            val lecturesToDelete = mutableListOf<String>()
            
            for (lecture in allLocalLectures) {
                // تحقق من أن المحاضرة المحلية تم رفعها (uploaded = true)
                var cleanScheduleId = lecture.id
                // Both flag keys are checked, in the reverse order to the session cleanup; either
                // one set to true counts as uploaded.
                while (cleanScheduleId.startsWith("local_")) cleanScheduleId = cleanScheduleId.removePrefix("local_")
                val isUploaded = preferencesManager.getBoolean("uploaded_local_$cleanScheduleId", false)
                    || preferencesManager.getBoolean("uploaded_$cleanScheduleId", false)
                
                if (isUploaded) {
                    // تحقق من أن المحاضرة مضى عليها أكثر من 50 ساعة منذ انتهاء الجلسة
                    // نحصل على الجلسة المرتبطة بالمحاضرة من قاعدة البيانات
                    val relatedSession = attendanceDao.getEndedSession(cleanScheduleId)
                    
                    // When an ended session exists, its endTime decides the age. A null endTime
                    // there keeps the lecture even if the lecture itself is old.
                    if (relatedSession != null) {
                        // إذا كانت الجلسة موجودة، نستخدم endTime الحقيقي من الجلسة
                        if (relatedSession.endTime != null && relatedSession.endTime < fiftyHoursAgo) {
                            lecturesToDelete.add(lecture.id)
                            println("🔍 تم العثور على محاضرة محلية مرفوعة ومكتملة للحذف (مع جلسة منتهية): ${lecture.id} (cleanScheduleId: $cleanScheduleId)")
                        }
                    } else {
                        // بدون جلسة منتهية: نعتمد على آخر وقت إنشاء أو تحديث للمحاضرة
                        val lectureAge = maxOf(lecture.createdAt, lecture.updatedAt)
                        // Without an ended session, the later of createdAt and updatedAt must be
                        // more than 50 hours old. An active session also falls into this branch,
                        // because getEndedSession does not return it.
                        if (lectureAge < fiftyHoursAgo) {
                            lecturesToDelete.add(lecture.id)
                            println("🔍 تم العثور على محاضرة محلية مرفوعة للحذف (بدون جلسة منتهية): ${lecture.id} (cleanScheduleId: $cleanScheduleId)")
                        }
                    }
                }
            }
            
            // حذف المحاضرات المحلية المرفوعة القديمة محليًا فقط
            // لا يؤثر الحذف على البيانات الموجودة على السيرفر
            // يتم حذف:
            // 1. المحاضرة المحلية من LocalLectureDao
            // 2. الجلسة المرتبطة بها (إن وجدت) من AttendanceSessionEntity
            // 3. بيانات الحضور المرتبطة بالجلسة من AttendanceStudentEntity
            for (lectureId in lecturesToDelete) {
                var cleanScheduleId = lectureId
                while (cleanScheduleId.startsWith("local_")) cleanScheduleId = cleanScheduleId.removePrefix("local_")
                
                // البحث عن الجلسة المرتبطة بالمحاضرة
                val relatedSession = attendanceDao.getEndedSession(cleanScheduleId)
                // The session is looked up again at delete time instead of being reused from the
                // first pass, and its students are removed before it.
                if (relatedSession != null) {
                    // حذف بيانات الحضور المرتبطة بالجلسة من قاعدة البيانات المحلية
                    attendanceDao.deleteStudentsBySessionId(relatedSession.id)
                    // حذف الجلسة نفسها من قاعدة البيانات المحلية
                    attendanceDao.deleteSession(relatedSession)
                    println("🗑️ تم حذف الجلسة وبيانات الحضور للمحاضرة المحلية: $lectureId (cleanScheduleId: $cleanScheduleId)")
                }
                
                // حذف المحاضرة المحلية من قاعدة البيانات المحلية
                localLectureDao.deleteLectureById(lectureId)
                // The lecture is deleted by its original id, prefix included, and counted even
                // when it had no session.
                deletedCount++
                println("🗑️ تم حذف المحاضرة المحلية بشكل كامل: $lectureId (لا يؤثر على السيرفر)")
            }
            
            if (deletedCount > 0) {
                println("✅ تم حذف $deletedCount محاضرة محلية مرفوعة ومكتملة بشكل كامل (المحاضرة + الجلسة + بيانات الحضور) - مضى عليها 50 ساعة - الحذف محلي فقط ولا يؤثر على السيرفر")
            }
            
            deletedCount
        } catch (e: Exception) {
            println("⚠️ خطأ أثناء حذف المحاضرات المحلية القديمة: ${e.message}")
            e.printStackTrace()
            0
        }
    }

    /**
     * جلب بيانات الحضور من قاعدة البيانات المحلية
     */
    suspend fun getAttendanceData(scheduleId: String): List<StudentAttendance>? {
        return try {
            var cleanId = scheduleId
            while (cleanId.startsWith("local_")) cleanId = cleanId.removePrefix("local_")
            // Reads the active session, or the ended one if there is no active session. It returns
            // null when neither exists and an empty list when the session has no students.
            val session = attendanceDao.getActiveSession(cleanId)
                ?: attendanceDao.getEndedSession(cleanId)
                ?: return null
                
            val students = attendanceDao.getStudentsBySessionId(session.id)
            students.map { student ->
                val sectionNames = student.getSectionNames()
                // A row with a null barcode gets a random id, which differs on every call.
                val studentId = student.studentBarcode ?: UUID.randomUUID().toString()
                val studentName = student.studentName ?: ""
                val studentBarcode = student.studentBarcode
                val studentDepartment = student.department
                // group holds all section names joined with "|", and section holds only the first,
                // or null when the list is empty.
                val studentSection = sectionNames.joinToString("|")
                val firstSection = sectionNames.firstOrNull()
                val studentRfid = student.studentRfid
                val studentShift = student.shift
                val data = com.draretec.colleges.data.models.Student(
                    id = studentId,
                    name = studentName,
                    barcode = studentBarcode,
                    rfid = studentRfid,
                    schedules = null,
                    computedRfid = null,
                    department = studentDepartment,
                    stageId = null,
                    group = studentSection,
                    section = firstSection,
                    shift = studentShift
                )
                // isPresent is true only when status equals the exact Arabic string written by
                // restoreLocalBackup. The late note is not carried over, and isManual is always
                // false.
                StudentAttendance(
                    student = data,
                    isPresent = student.status == "حاضر",
                    scanTime = Date(student.scannedAt),
                    isManual = false,
                    isExpelled = student.isExpelled,
                    isAgainstUniform = student.isAgainst,
                )
            }
        } catch (e: Exception) {
            println("❌ فشل في الحصول على بيانات الحضور: ${e.message}")
            null
        }
    }

    /**
     * جلب المحاضرة المحلية بواسطة الـ id
     * يُستخدم للحصول على customDate للمحاضرة المحلية
     */
    suspend fun getLocalLectureById(lectureId: String): LocalLectureEntity? {
        return try {
            // The id is passed unchanged. Callers must supply the stored form, usually with its
            // "local_" prefix, because no stripping happens here.
            localLectureDao.getLectureById(lectureId)
        } catch (e: Exception) {
            println("❌ فشل في جلب المحاضرة المحلية: ${e.message}")
            null
        }
    }

    /**
     * جلب جميع أسماء المواد المحلية (من جلسات الحضور والمحاضرات المحلية)
     */
    suspend fun getAllLocalCourseNames(): List<String> {
        return try {
            // Names from sessions and from local lectures are merged, deduplicated by exact string
            // match and sorted in natural String order.
            val sessionNames = attendanceDao.getAllDistinctCourseNames()
            val lectureNames = localLectureDao.getAllDistinctCourseNames()
            (sessionNames + lectureNames).distinct().sorted()
        } catch (e: Exception) {
            println("❌ فشل في جلب أسماء المواد المحلية: ${e.message}")
            emptyList()
        }
    }

    suspend fun getAllLocalLectures(): List<LocalLectureEntity> {
        return try {
            // Returns one snapshot of the lecture Flow, or an empty list if reading fails.
            localLectureDao.getAllLectures().first()
        } catch (e: Exception) {
            println("❌ فشل في جلب المحاضرات المحلية: ${e.message}")
            emptyList()
        }
    }

    /**
     * Rebuilds a local lecture and its attendance session from backup fields and returns whether
     * the session was saved. The start time falls back to the current time when missing or
     * unparsable, and the end time and customDate become null in that case.
     */
    suspend fun restoreLocalBackup(
        localLectureId: String?,
        scheduleId: String?,
        courseName: String,
        courseCode: String,
        departmentName: String,
        stageName: String,
        sectionNames: List<String>,
        shift: String?,
        lectureType: String,
        lectureNumber: String,
        weekday: Int?,
        startTimeString: String?,
        endTimeString: String?,
        customDateString: String?,
        studentBarcodes: List<String>
    ): Boolean {
        return try {
            // Names are resolved from the cached student list; barcodes missing from the cache are
            // stored with the Arabic "unknown" placeholder.
            val studentNameMap = getCachedStudentNameMap()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val startDate = startTimeString?.let { runCatching { dateFormat.parse(it) }.getOrNull() } ?: Date()
            val endDate = endTimeString?.let { runCatching { dateFormat.parse(it) }.getOrNull() }
            val customDate = customDateString?.let { runCatching { dateFormat.parse(it) }.getOrNull() }
            // Duration is the whole number of minutes from start to end. For example, 10:00:00 to
            // 11:30:00 gives 90. A missing end, or one not after the start, gives 120.
            val durationMinutes = endDate?.let { (it.time - startDate.time) / 60000L }?.takeIf { it > 0L }?.toInt() ?: 120
            // The lecture id always carries exactly one "local_" prefix added here. A blank id
            // gets "local_" plus a new random UUID, so restoring without an id creates a new
            // lecture each time.
            val localScheduleId = localLectureId.orEmpty().let {
                if (it.isBlank()) "local_${UUID.randomUUID()}" else if (it.startsWith("local_")) it else "local_$it"
            }
            // Without a weekday, today's Calendar.DAY_OF_WEEK is used, which runs from 1 (Sunday)
            // to 7 (Saturday).
            val safeDay = weekday ?: Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            val localLecture = LocalLectureEntity(
                id = localScheduleId,
                courseName = courseName,
                courseCode = courseCode,
                departmentName = departmentName,
                stageName = stageName,
                sectionNamesJson = Gson().toJson(sectionNames),
                shift = shift,
                lectureType = lectureType,
                weekday = safeDay,
                startTime = SimpleDateFormat("HH:mm", Locale.US).format(startDate),
                durationMinutes = durationMinutes,
                lectureNumber = lectureNumber.toIntOrNull() ?: 0,
                teacherName = null,
                roomName = null,
                customDate = customDate?.time,
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            // The lecture stores only the HH:mm start and the duration. The full start date
            // survives only in the session, and a non-numeric lecture number is stored as 0.
            localLectureDao.insertLecture(localLecture)
            // Every restored barcode is marked present, with its scan time set to the session
            // start.
            val students = studentBarcodes.map { barcode ->
                StudentAttendanceData(
                    name = studentNameMap[barcode] ?: "غير معروف",
                    id = barcode,
                    status = "حاضر",
                    department = departmentName,
                    section = sectionNames.firstOrNull().orEmpty(),
                    allSections = sectionNames.joinToString("|"),
                    sections = sectionNames,
                    shift = shift.orEmpty(),
                    scannedAt = startDate.time,
                    isAgainstUniform = false,
                    isExpelled = false
                )
            }
            // A blank or null scheduleId falls back to the lecture id. saveSession then strips the
            // prefix, so lecture and session share the same bare key.
            val sessionId = scheduleId?.takeIf { it.isNotBlank() } ?: localScheduleId
            // Course, department and stage ids are not passed, so those session columns are saved
            // as null.
            val saved = saveSession(
                scheduleId = sessionId,
                courseName = courseName,
                courseCode = courseCode,
                departmentName = departmentName,
                lectureNumber = lectureNumber,
                stageName = stageName,
                sectionNames = sectionNames,
                shift = shift,
                lectureType = lectureType,
                startTime = startDate,
                attendanceData = students
            )
            // The session is ended only after a successful save and only when an end time was
            // parsed. If sessionId still has its "local_" prefix, endSession moves the end time
            // onto the lecture's customDate. The value returned reflects only the save.
            if (saved && endDate != null) {
                endSession(sessionId, endDate)
            }
            saved
        } catch (e: Exception) {
            println("❌ فشل في استرداد النسخة الاحتياطية: ${e.message}")
            false
        }
    }

    /**
     * Builds a map from barcode to student name out of the cached students in preferences. A read
     * failure returns an empty map, so the restore still goes ahead with placeholder names.
     */
    private suspend fun getCachedStudentNameMap(): Map<String, String> {
        return try {
            preferencesManager.getCachedStudents().orEmpty()
                .mapNotNull { student ->
                    val barcode = student.barcode?.trim().orEmpty()
                    // Barcodes are trimmed and blank ones are dropped. If two cached students
                    // share a barcode, toMap keeps the later name.
                    if (barcode.isBlank()) null else barcode to student.name
                }
                .toMap()
        } catch (e: Exception) {
            println("⚠️ فشل قراءة أسماء الطلاب من الكاش: ${e.message}")
            emptyMap()
        }
    }
}
