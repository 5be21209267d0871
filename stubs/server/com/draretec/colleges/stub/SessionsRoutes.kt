// Stand-in server routes for the sessions tab and staff statistics (part of the stand-in backend,
// see StubServer): closed sessions with their attendance, marks, edits, deletes, statistics and
// .xlsx exports (Apache POI), all computed from the server state ("closed_sessions" in the seed).
package com.draretec.colleges.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val XLSX_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

fun sessionsRoutes(s: StubServer) {
    fun byId(name: String, id: Int?) = s.arr(name).map { it.asJsonObject }.firstOrNull { it.int("id") == id }
    fun student(key: String?) = s.arr("students").map { it.asJsonObject }
        .firstOrNull { it.str("id") == key || it.str("barcode") == key }
    fun sectionIds(session: JsonObject) = session.getAsJsonArray("section_ids").map { it.asInt }
    fun records(session: JsonObject) = session.getAsJsonArray("attendance").map { it.asJsonObject }
    fun course(session: JsonObject) = byId("courses", session.int("course_id"))
    /** Teachers see their own sessions, heads of department their department's, other staff all. */
    fun visible(u: JsonObject) = s.arr("closed_sessions").map { it.asJsonObject }.filter { ses ->
        when (u.str("role")) {
            "Teacher" -> ses.str("teacher") == u.str("username")
            "Head of Department" -> course(ses)?.int("department_id") == u.int("department_id")
            else -> true
        }
    }
    fun find(u: JsonObject, id: String?) = visible(u).firstOrNull { it.str("id") == id }
    fun sessionJson(ses: JsonObject): Map<String, Any?> {
        val c = course(ses)
        val stage = byId("stages", c?.int("stage_id"))
        val dept = byId("departments", c?.int("department_id"))
        val recs = records(ses)
        return mapOf("id" to ses.str("id"), "course_name" to c?.str("name"), "course_id" to c?.str("id"),
            "section_name" to sectionIds(ses).mapNotNull { byId("sections", it)?.str("name") }.joinToString("، "),
            "section_ids" to sectionIds(ses).joinToString(","), "department_name" to dept?.str("name"),
            "department_id" to dept?.str("id"), "stage_name" to stage?.str("name"), "stage_id" to stage?.str("id"),
            "lecture_type" to ses.str("lecture_type"), "lecture_number" to ses.int("lecture_number"),
            "shift" to ses.str("shift"), "start_time" to ses.str("start_time"), "end_time" to ses.str("end_time"),
            "total_students" to recs.size, "present_count" to recs.count { it.str("status") != "absent" },
            "absent_count" to recs.count { it.str("status") == "absent" }, "status" to "closed")
    }
    fun studentRows(ses: JsonObject) = records(ses).mapNotNull { rec ->
        val st = byId("students", rec.int("student_id")) ?: return@mapNotNull null
        mapOf("id" to st.str("id"), "full_name" to st.str("name"), "barcode" to st.str("barcode"),
            "status" to rec.str("status"), "note" to rec.str("note"),
            "section_names" to byId("sections", st.int("section_id"))?.str("name"),
            "created_at" to rec.str("created_at"), "is_expelled" to (rec.int("is_expelled") ?: 0))
    }
    fun xlsx(headers: List<String>, rows: List<List<Any?>>): ByteArray = XSSFWorkbook().use { wb ->
        val sheet = wb.createSheet("attendance")
        (listOf(headers) + rows).forEachIndexed { i, row ->
            val r = sheet.createRow(i)
            row.forEachIndexed { j, v -> if (v is Number) r.createCell(j).setCellValue(v.toDouble()) else r.createCell(j).setCellValue(v?.toString() ?: "") }
        }
        ByteArrayOutputStream().also { wb.write(it) }.toByteArray()
    }

    s.route("CLOSED_SESSIONS") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val list = visible(u).sortedByDescending { it.str("start_time") }.map { sessionJson(it) }
        s.ok(mapOf("success" to true, "sessions" to list, "count" to list.size, "message" to null))
    }
    s.route("SESSION_ATTENDANCE") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val ses = find(u, r.param("session_id")) ?: return@route s.fail("الجلسة غير موجودة")
        s.ok(mapOf("success" to true, "session" to sessionJson(ses), "students" to studentRows(ses), "message" to null))
    }
    s.route("MARK_ATTENDANCE") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val ses = find(u, r.param("session_id")) ?: return@route s.fail("الجلسة غير موجودة")
        val st = student(r.param("student_id")) ?: return@route s.fail("الطالب غير موجود")
        val status = r.param("status") ?: return@route s.fail("الحالة مطلوبة")
        val rec = records(ses).firstOrNull { it.int("student_id") == st.int("id") }
        val target = rec ?: JsonObject().also {
            it.addProperty("student_id", st.int("id"))
            ses.getAsJsonArray("attendance").add(it)
        }
        target.addProperty("status", status)
        target.addProperty("note", r.param("note"))
        target.addProperty("is_expelled", r.param("is_expelled")?.toIntOrNull() ?: 0)
        target.addProperty("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
        s.ok(mapOf("success" to true, "message" to "تم تحديث الحضور", "action" to if (rec == null) "added" else "updated"))
    }
    s.route("EDIT_OPTIONS") { r ->
        r.user ?: return@route s.unauthorized()
        val courses = s.arr("courses").map { it.asJsonObject }
        s.ok(mapOf("success" to true, "message" to null,
            "courses" to courses.map { mapOf("id" to it.str("id"), "code" to it.str("code"), "title" to it.str("name")) },
            "sections" to s.arr("sections").map { it.asJsonObject }.map { sec ->
                val stage = byId("stages", sec.int("stage_id"))
                mapOf("id" to sec.str("id"), "name" to sec.str("name"), "stage_name" to stage?.str("name"),
                    "department_name" to byId("departments", stage?.int("department_id"))?.str("name"),
                    "course_ids" to courses.filter { it.int("stage_id") == sec.int("stage_id") }.joinToString(",") { it.str("id")!! },
                    "shifts" to sec.str("shift"), "lecture_types" to "theoretical,practical")
            }))
    }
    s.route("UPDATE_SESSION") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val ses = find(u, r.param("session_id")) ?: return@route s.fail("الجلسة غير موجودة")
        val date = r.param("date")
        fun time(v: String?) = v?.let { if (' ' in it || date == null) it else "$date " + if (it.count { c -> c == ':' } == 1) "$it:00" else it }
        time(r.param("start_time"))?.let { ses.addProperty("start_time", it) }
        time(r.param("end_time"))?.let { ses.addProperty("end_time", it) }
        r.param("course_id")?.toIntOrNull()?.let { ses.addProperty("course_id", it) }
        r.param("section_ids")?.let { ids -> ses.add("section_ids", JsonArray().also { a -> ids.split(',').mapNotNull { it.trim().toIntOrNull() }.forEach(a::add) }) }
        listOf("shift", "lecture_type", "building", "room_name").forEach { k -> r.param(k)?.let { ses.addProperty(k, it) } }
        listOf("weekday", "duration_minutes", "lecture_number").forEach { k -> r.param(k)?.toIntOrNull()?.let { ses.addProperty(k, it) } }
        s.ok(mapOf("success" to true, "message" to "تم تحديث الجلسة"))
    }
    s.route("DELETE_SESSION") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val ses = find(u, r.param("session_id")) ?: return@route s.fail("الجلسة غير موجودة")
        s.arr("closed_sessions").remove(ses)
        s.ok(mapOf("success" to true, "message" to "تم حذف الجلسة بنجاح"))
    }
    s.route("EXPORT_SESSION") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val ses = find(u, r.param("session_id")) ?: return@route s.fail("الجلسة غير موجودة", 404)
        val rows = studentRows(ses).map { listOf(it["full_name"], it["barcode"], it["section_names"], it["status"], it["created_at"], it["note"]) }
        s.bytes(xlsx(listOf("الاسم", "الباركود", "الشعبة", "الحالة", "الوقت", "ملاحظة"), rows), XLSX_TYPE, "${ses.str("id")}.xlsx")
    }
    s.route("EXPORT_ALL_SESSIONS") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val ses = find(u, r.param("session_id")) ?: return@route s.fail("الجلسة غير موجودة", 404)
        val all = visible(u).filter { it.int("course_id") == ses.int("course_id") }.sortedBy { it.str("start_time") }
        val studentIds = all.flatMap { records(it) }.mapNotNull { it.int("student_id") }.distinct()
        val rows = studentIds.mapNotNull { byId("students", it) }.map { st ->
            listOf(st.str("name"), st.str("barcode")) + all.map { x -> records(x).firstOrNull { it.int("student_id") == st.int("id") }?.str("status") ?: "" }
        }
        s.bytes(xlsx(listOf("الاسم", "الباركود") + all.map { it.str("start_time") ?: "" }, rows), XLSX_TYPE, "all_sessions_${ses.str("id")}.xlsx")
    }

    // Also answers the student picker of a session (STUDENTS); drop one copy if another area registers it.
    s.route("STUDENTS") { r ->
        r.user ?: return@route s.unauthorized()
        val sectionId = r.param("section_id")?.toIntOrNull()
        val list = s.arr("students").map { it.asJsonObject }.filter { sectionId == null || it.int("section_id") == sectionId }.map { st ->
            val section = byId("sections", st.int("section_id"))
            mapOf("id" to st.str("id"), "name" to st.str("name"), "barcode" to st.str("barcode"), "rfid" to st.str("rfid"),
                "stage_id" to st.str("stage_id"), "stage_name" to byId("stages", st.int("stage_id"))?.str("name"),
                "section_name" to section?.str("name"), "section_names" to listOfNotNull(section?.str("name")),
                "department" to byId("departments", st.int("department_id"))?.str("name"))
        }
        s.ok(mapOf("success" to true, "data" to list, "count" to list.size, "message" to null))
    }
    s.route("STATS_DEPARTMENTS") { r ->
        r.user ?: return@route s.unauthorized()
        s.ok(mapOf("success" to true, "message" to null,
            "departments" to s.arr("departments").map { it.asJsonObject }.map { mapOf("id" to it.str("id"), "name" to it.str("name")) }))
    }
    s.route("STATS_STAGES") { r ->
        r.user ?: return@route s.unauthorized()
        val dept = r.param("department_id")
        s.ok(mapOf("success" to true, "message" to null, "stages" to s.arr("stages").map { it.asJsonObject }
            .filter { it.str("department_id") == dept }.map { mapOf("id" to it.str("id"), "name" to it.str("name")) }))
    }
    s.route("STATS_SECTIONS") { r ->
        r.user ?: return@route s.unauthorized()
        val stage = r.param("stage_id")
        s.ok(mapOf("success" to true, "message" to null, "sections" to s.arr("sections").map { it.asJsonObject }
            .filter { it.str("stage_id") == stage }.map { mapOf("id" to it.str("id"), "name" to it.str("name")) }))
    }
    s.route("STATS_COURSES") { r ->
        r.user ?: return@route s.unauthorized()
        val sec = byId("sections", r.param("section_id")?.toIntOrNull()) ?: return@route s.fail("الشعبة غير موجودة")
        s.ok(mapOf("success" to true, "message" to null, "courses" to s.arr("courses").map { it.asJsonObject }
            .filter { it.int("stage_id") == sec.int("stage_id") }
            .map { mapOf("id" to it.str("id"), "title" to it.str("name"), "code" to it.str("code")) }))
    }
    /** Per-student counts over the visible sessions of a section (and course, if given). */
    fun statistics(r: StubRequest, u: JsonObject): Map<String, Any?>? {
        val sectionId = r.param("section_id")?.toIntOrNull() ?: return null
        val courseId = r.param("course_id")?.takeIf { it.isNotEmpty() }?.toIntOrNull()
        val sessions = visible(u).filter { sectionId in sectionIds(it) && (courseId == null || it.int("course_id") == courseId) }
        val own = s.arr("students").map { it.asJsonObject }.filter { it.int("section_id") == sectionId }
        val others = sessions.flatMap { records(it) }.mapNotNull { byId("students", it.int("student_id")) }
            .filter { it.int("section_id") != sectionId }.distinctBy { it.int("id") }
        val students = (own + others).map { st ->
            val present = sessions.count { ses -> records(ses).any { it.int("student_id") == st.int("id") && it.str("status") != "absent" } }
            mapOf("id" to st.str("id"), "full_name" to st.str("name"), "total_sessions" to sessions.size,
                "present_count" to present, "absent_count" to sessions.size - present,
                "other_section_count" to if (st.int("section_id") != sectionId) present else 0)
        }
        val percents = students.filter { it["other_section_count"] == 0 }
            .map { if (sessions.isEmpty()) 0.0 else (it["present_count"] as Int) * 100.0 / sessions.size }
        val section = byId("sections", sectionId)
        val stage = byId("stages", section?.int("stage_id"))
        return mapOf("success" to true, "message" to null, "total_sessions" to sessions.size, "total_students" to own.size,
            "average_attendance" to if (percents.isEmpty()) 0.0 else Math.round(percents.average() * 10) / 10.0,
            "total_other_section" to students.sumOf { it["other_section_count"] as Int },
            "department_name" to byId("departments", stage?.int("department_id"))?.str("name"),
            "stage_name" to stage?.str("name"), "section_name" to section?.str("name"),
            "course_name" to byId("courses", courseId)?.str("name"), "students" to students)
    }
    s.route("ATTENDANCE_STATS") { r ->
        val u = r.user ?: return@route s.unauthorized()
        statistics(r, u)?.let { s.ok(it) } ?: s.fail("الشعبة مطلوبة")
    }
    s.route("EXPORT_STATS") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val stats = statistics(r, u) ?: return@route s.fail("الشعبة مطلوبة", 400)
        @Suppress("UNCHECKED_CAST")
        val rows = (stats["students"] as List<Map<String, Any?>>).map {
            listOf(it["full_name"], it["total_sessions"], it["present_count"], it["absent_count"], it["other_section_count"])
        }
        s.bytes(xlsx(listOf("الاسم", "إجمالي الجلسات", "الحضور", "الغياب", "من غير شعبة"), rows), XLSX_TYPE, "attendance_statistics.xlsx")
    }
}
