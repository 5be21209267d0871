// Stand-in server routes for the export tab (route EXPORT_SESSIONS_API): departments, stages and
// courses of the signed-in teacher, and export_all_sessions, which writes a real .xlsx (Apache POI)
// from the course's sessions held in the state and serves it at /exports/<name>
// (part of the stand-in backend, see StubServer).
package com.draretec.colleges.stub

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/** Exported workbooks by file name; shared by every registration of these routes on a server. */
private val exportedFiles = java.util.WeakHashMap<StubServer, MutableMap<String, ByteArray>>()

fun exportRoutes(s: StubServer) {
    fun all(name: String) = s.arr(name).map { it.asJsonObject }
    fun byId(name: String, id: Int?) = all(name).firstOrNull { it.int("id") == id }
    val files = exportedFiles.getOrPut(s) { mutableMapOf() }
    fun idName(o: JsonObject) = mapOf("id" to o.str("id"), "name" to o.str("name"))
    fun answer(key: String, list: List<Any?>) = s.ok(mapOf("ok" to true, "departments" to null, "stages" to null, "courses" to null, "message" to null) + (key to list))

    s.route("EXPORT_SESSIONS_API") { r ->
        val u = r.user ?: return@route s.unauthorized()
        // A teacher exports within their own department; admins and developers anywhere.
        fun allowed(dept: String?) = u.int("department_id") == null || dept == u.str("department_id")
        when (r.action) {
            "get_departments" -> answer("departments", all("departments").filter { allowed(it.str("id")) }.map(::idName))
            "get_stages" -> answer("stages", all("stages").filter { it.str("department_id") == r.param("department_id") }.map(::idName))
            "get_courses" -> answer("courses", all("courses").filter { it.str("department_id") == r.param("department_id") && it.str("stage_id") == r.param("stage_id") }
                .map { mapOf("id" to it.str("id"), "name" to it.str("name"), "code" to it.str("code")) })
            "export_all_sessions" -> {
                val course = byId("courses", r.param("course_id")?.toIntOrNull())
                if (course == null || course.str("department_id") != r.param("department_id") || !allowed(course.str("department_id")))
                    return@route s.ok(mapOf("ok" to false, "message" to "المادة غير موجودة"))
                val sessions = all("sessions").filter { it.int("course_id") == course.int("id") }.sortedBy { it.str("date") }
                if (sessions.isEmpty()) return@route s.ok(mapOf("ok" to false, "message" to "لا توجد جلسات لهذه المادة"))
                val students = all("students").filter { st -> sessions.any { se -> se.getAsJsonArray("records").any { it.asJsonObject.int("student_id") == st.int("id") } } }
                val bytes = XSSFWorkbook().use { wb ->
                    val summary = wb.createSheet("الملخص")
                    listOf("المادة" to course.str("name"), "الرمز" to course.str("code"), "عدد الجلسات" to sessions.size.toString())
                        .forEachIndexed { i, (k, v) -> summary.createRow(i).apply { createCell(0).setCellValue(k); createCell(1).setCellValue(v) } }
                    val sheet = wb.createSheet("الحضور")
                    sheet.createRow(0).apply {
                        createCell(0).setCellValue("الطالب")
                        sessions.forEachIndexed { i, se -> createCell(i + 1).setCellValue(se.str("date")) }
                    }
                    students.forEachIndexed { row, st ->
                        sheet.createRow(row + 1).apply {
                            createCell(0).setCellValue(st.str("name"))
                            sessions.forEachIndexed { i, se ->
                                val status = se.getAsJsonArray("records").map { it.asJsonObject }.firstOrNull { it.int("student_id") == st.int("id") }?.str("status")
                                createCell(i + 1).setCellValue(if (status == "present") "حاضر" else "مغيب")
                            }
                        }
                    }
                    ByteArrayOutputStream().also { wb.write(it) }.toByteArray()
                }
                val name = "all_sessions_${course.str("id")}_${System.currentTimeMillis()}.xlsx"
                files[name] = bytes
                s.ok(mapOf("ok" to true, "message" to "تم التصدير", "filename" to name, "file_path" to "exports/$name", "file_size" to bytes.size,
                    "download_url" to s.url("exports/$name"), "course_name" to course.str("name"),
                    "department_name" to byId("departments", course.int("department_id"))?.str("name"), "exported_at" to java.time.LocalDateTime.now().withNano(0).toString()))
            }
            else -> s.ok(mapOf("ok" to false, "message" to "إجراء غير معروف"))
        }
    }
    s.pathRoute({ it.startsWith("/exports/") }) { r ->
        val name = r.path.removePrefix("/exports/")
        files[name]?.let { s.bytes(it, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", name) } ?: s.fail("الملف غير موجود", 404)
    }
}
