// Stand-in server routes for attendance files: the upload URL (multipart with an `action` field:
// upload_attendance, backup_sessions, list_backup_courses, list_backup_files, restore_backup) and
// the session-check URL (?check_session_status=<id>). Both are the app's full .php URLs
// (ApiUrlObfuscator), sent to this server by path; answers come from the server state
// (part of the stand-in backend, see StubServer).
package com.draretec.colleges.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun uploadRoutes(s: StubServer) {
    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    fun lecture(id: String?) = s.arr("schedule").map { it.asJsonObject }.firstOrNull { it.str("id") == id && id != "" }
    s.pathRoute({ it.endsWith(".php") }) { r ->
        r.param("check_session_status")?.let { id ->
            val l = lecture(id)
            return@pathRoute s.ok(mapOf("success" to true, "data" to mapOf("session_exists" to (l?.str("session_status") != null),
                "status" to l?.str("session_status"))))
        }
        when (r.action) {
            "upload_attendance" -> {
                val part = r.parts["attendance_file"] ?: return@pathRoute s.fail("ملف الحضور مفقود")
                val data = JsonParser.parseString(String(part.bytes)).asJsonObject
                val id = s.nextId("attendance_sessions")
                s.arr("uploaded_sessions").add(data.deepCopy().apply { addProperty("id", id); addProperty("requested_schedule_id", r.param("schedule_id")) })
                lecture(data.str("schedule_id"))?.apply {
                    addProperty("is_done", true); addProperty("session_status", "closed")
                    addProperty("session_start_time", data.str("start_time")); addProperty("session_end_time", data.str("end_time"))
                }
                s.ok(mapOf("success" to true, "message" to "تم رفع ملف الحضور بنجاح", "session_id" to id))
            }
            "backup_sessions" -> {
                val part = r.parts["backup_file"] ?: return@pathRoute s.fail("ملف النسخة الاحتياطية مفقود")
                val now = fmt.format(Date())
                JsonParser.parseString(String(part.bytes)).asJsonArray.forEach { e ->
                    val o = e.asJsonObject; val ses = o.getAsJsonObject("session")
                    val code = ses.str("courseCode").orEmpty()
                    val courseId = s.arr("courses").map { it.asJsonObject }.firstOrNull { it.str("code") == code }?.str("id") ?: code
                    val n = s.nextId("backups")
                    s.arr("backups").add(JsonObject().apply {
                        addProperty("id", n.toString()); addProperty("course_id", courseId); addProperty("course_name", ses.str("courseName"))
                        addProperty("course_code", code); addProperty("file_name", "backup_${code}_${ses.str("scheduleId")}_$n.json")
                        addProperty("department_name", ses.str("departmentName")); addProperty("stage_name", ses.str("stageName"))
                        addProperty("section_names", ses.str("sectionNamesJson")); addProperty("backup_date", now); addProperty("created_at", now)
                        add("session", ses); add("student_barcodes", o.getAsJsonArray("student_barcodes") ?: JsonArray())
                    })
                }
                s.ok(mapOf("success" to true, "message" to "تم النسخ الاحتياطي لـ ${JsonParser.parseString(String(part.bytes)).asJsonArray.size()} جلسة"))
            }
            "list_backup_courses" -> s.ok(mapOf("success" to true, "courses" to s.arr("backups").map { it.asJsonObject }
                .groupBy { it.str("course_id") }.map { (id, files) ->
                    mapOf("id" to id, "name" to files[0].str("course_name"), "course_code" to files[0].str("course_code"), "files_count" to files.size)
                }))
            "list_backup_files" -> s.ok(mapOf("success" to true, "files" to s.arr("backups").map { it.asJsonObject }
                .filter { it.str("course_id") == r.param("course_id") }.map { b ->
                    mapOf("id" to b.str("id"), "name" to b.str("course_name"), "file_name" to b.str("file_name"), "course_code" to b.str("course_code"),
                        "department_name" to b.str("department_name"), "stage_name" to b.str("stage_name"),
                        "section_names" to JsonParser.parseString(b.str("section_names") ?: "[]").asJsonArray.joinToString("، ") { it.asString },
                        "backup_date" to b.str("backup_date"), "created_at" to b.str("created_at"))
                }))
            "restore_backup" -> {
                val b = s.arr("backups").map { it.asJsonObject }
                    .firstOrNull { it.str("course_id") == r.param("course_id") && it.str("file_name") == r.param("file_name") }
                    ?: return@pathRoute s.fail("النسخة الاحتياطية غير موجودة")
                val ses = b.getAsJsonObject("session")
                val start = Date(ses["startTime"].asLong)
                s.ok(mapOf("success" to true, "session" to mapOf("local_lecture_id" to null, "schedule_id" to ses.str("scheduleId"),
                    "course_name" to ses.str("courseName"), "course_code" to ses.str("courseCode"), "department_name" to ses.str("departmentName"),
                    "stage_name" to ses.str("stageName"), "section_names" to JsonParser.parseString(ses.str("sectionNamesJson") ?: "[]"),
                    "shift" to ses.str("shift"), "lecture_type" to ses.str("lectureType"), "lecture_number" to ses.str("lectureNumber"),
                    "weekday" to Calendar.getInstance().apply { time = start }.get(Calendar.DAY_OF_WEEK),
                    "start_time" to fmt.format(start), "end_time" to ses.str("endTime")?.let { fmt.format(Date(it.toLong())) },
                    "custom_date" to null, "student_barcodes" to b.getAsJsonArray("student_barcodes"))))
            }
            else -> s.fail("إجراء غير معروف: ${r.action}", 404)
        }
    }
}
