// Stand-in server routes for the profile tab: the full ME adds the role's figures (a student's
// attendance and violations, a teacher's or department's or the system's counts, all computed from
// the server's state), editing the signed-in user's fields and uploading their photo, which the
// server keeps and then serves at the URL it answers with (part of the stand-in backend, see StubServer).
package com.draretec.colleges.stub

import com.google.gson.JsonObject

/** The role's figures for the full profile (User.attendance) and a student's violations. */
private fun roleExtras(s: StubServer, u: JsonObject): Map<String, Any?> {
    val students = s.arr("students").map { it.asJsonObject }
    val users = s.arr("users").map { it.asJsonObject }
    return when (u.str("role")) {
        "Student" -> {
            val me = s.studentOf(u) ?: return emptyMap()
            val recs = s.arr("sessions").mapNotNull { e -> e.asJsonObject.getAsJsonArray("records").map { it.asJsonObject }.firstOrNull { it.int("student_id") == me.int("id") } }
            val violations = s.arr("violations").map { it.asJsonObject }.filter { it.int("student_id") == me.int("id") }
            mapOf("attendance" to mapOf("total_lectures" to recs.size, "attended" to recs.count { it.str("status") == "present" },
                "absent" to recs.count { it.str("status") != "present" }, "expulsions" to recs.count { it.get("is_expelled")?.asBoolean == true },
                "violations" to violations.size), "student_violations" to violations)
        }
        "Teacher" -> {
            val mine = s.arr("schedule").map { it.asJsonObject }.filter { it.str("teacher") == u.str("username") }
            val sections = mine.flatMap { e -> e.getAsJsonArray("section_ids").map { it.asInt } }.toSet()
            mapOf("attendance" to mapOf("total_sessions" to s.arr("sessions").count { it.asJsonObject.str("teacher") == u.str("username") },
                "total_courses" to mine.map { it.int("course_id") }.distinct().size, "total_students" to students.count { it.int("section_id") in sections }))
        }
        "Head of Department", "Course Coordinator", "Coordinator" -> mapOf("attendance" to mapOf(
            "total_teachers" to users.count { it.str("role") == "Teacher" && it.int("department_id") == u.int("department_id") },
            "total_students" to students.count { it.int("department_id") == u.int("department_id") }))
        "Admin", "Developer" -> mapOf("attendance" to mapOf("total_departments" to s.arr("departments").size(),
            "total_universities" to s.arr("universities").size(), "total_teachers" to users.count { it.str("role") == "Teacher" },
            "total_students" to students.size))
        else -> emptyMap()
    }
}

fun profileRoutes(s: StubServer) {
    s.route("ME") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val basic = r.param("basic_only") == "1"
        val data = userData(s, u, basic) + if (basic) emptyMap() else roleExtras(s, u)
        s.ok(mapOf("success" to true, "role" to u["role"].asString, "data" to data))
    }
    val images = mutableMapOf<String, ByteArray>()
    val fields = listOf("username", "phone", "telegram", "gender", "bio", "parent_name", "parent_relationship", "parent_phone")
    s.route("UPDATE_PROFILE") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val changed = fields.filter { r.param(it) != null }
        if (changed.isEmpty()) return@route s.fail("لا توجد بيانات للتحديث")
        val newName = r.param("username")
        if (newName != null && s.findUser(newName).let { it != null && it !== u }) return@route s.fail("اسم المستخدم مستخدم مسبقاً")
        changed.forEach { u.addProperty(it, r.param(it)) }
        s.ok(mapOf("success" to true, "message" to "تم تحديث البيانات بنجاح"))
    }
    s.route("UPLOAD_PROFILE") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val part = r.parts["image"] ?: return@route s.fail("لم يتم إرسال صورة")
        if (part.bytes.isEmpty()) return@route s.fail("الصورة فارغة")
        val path = "uploads/profile/${u.str("id")}_${s.nextId("profile_image")}.jpg"
        images[path] = part.bytes
        val url = s.url(path)
        u.addProperty("photo_url", url)
        s.ok(mapOf("success" to true, "message" to "تم رفع الصورة بنجاح", "url" to url, "photo_url" to url, "data" to mapOf("photo_url" to url, "url" to url)))
    }
    s.pathRoute({ it.removePrefix("/") in images }) { r -> s.bytes(images.getValue(r.path.removePrefix("/")), "image/jpeg") }
}
