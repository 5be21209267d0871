// Stand-in server routes for student lists and a student's own pages: the students of a section or
// of a teacher's sections, the student's per-course attendance statistics computed from the
// sessions the server holds, and their teams' project grades (part of the stand-in backend, see
// StubServer).
package com.draretec.colleges.stub

import com.google.gson.JsonObject

private fun StubServer.byId(name: String, id: Int?): JsonObject? = arr(name).map { it.asJsonObject }.firstOrNull { it.int("id") == id }

/** The students-list record of a signed-in student (matched by barcode). */
fun StubServer.studentOf(u: JsonObject): JsonObject? =
    arr("students").map { it.asJsonObject }.firstOrNull { it.str("barcode") != null && it.str("barcode") == u.str("barcode") }

/** The Student model's JSON for one students-list record. */
fun StubServer.studentJson(st: JsonObject): Map<String, Any?> {
    val section = byId("sections", st.int("section_id"))
    return mapOf("id" to st.str("id"), "name" to st.str("name"), "barcode" to st.str("barcode"), "rfid" to st.str("rfid"),
        "department" to byId("departments", st.int("department_id"))?.str("name"), "stage_id" to st.str("stage_id"),
        "stage_name" to byId("stages", st.int("stage_id"))?.str("name"), "section" to section?.str("name"),
        "section_name" to section?.str("name"), "section_names" to listOfNotNull(section?.str("name")), "shift" to section?.str("shift"))
}

fun studentRoutes(s: StubServer) {
    s.route("STUDENTS") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val sectionId = r.param("section_id")?.toIntOrNull()
        val sections: Set<Int>? = when {
            sectionId != null -> setOf(sectionId)
            u.str("role") == "Teacher" -> s.arr("schedule").map { it.asJsonObject }.filter { it.str("teacher") == u.str("username") }
                .flatMap { e -> e.getAsJsonArray("section_ids").map { it.asInt } }.toSet()
            else -> null
        }
        val list = s.arr("students").map { it.asJsonObject }.filter { sections == null || it.int("section_id") in sections }.map { s.studentJson(it) }
        s.ok(mapOf("success" to true, "data" to list, "count" to list.size))
    }
    s.route("STATS") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val me = s.studentOf(u) ?: return@route s.fail("هذه الصفحة متاحة للطلاب فقط")
        val mine = s.arr("sessions").map { it.asJsonObject }.mapNotNull { session ->
            session.getAsJsonArray("records").map { it.asJsonObject }.firstOrNull { it.int("student_id") == me.int("id") }?.let { session to it }
        }
        val section = s.byId("sections", me.int("section_id"))?.str("name")
        val data = mine.groupBy { it.first.int("course_id") }.map { (courseId, list) ->
            val details = list.map { (session, rec) ->
                val present = rec.str("status") == "present"
                mapOf("session_id" to session.str("id"), "date" to session.str("date"), "status" to rec.str("status"), "is_present" to present,
                    "section_name" to section, "is_expelled" to (rec.get("is_expelled")?.asBoolean ?: false), "is_against" to (rec.get("is_against")?.asBoolean ?: false))
            }
            mapOf("course_id" to courseId.toString(), "course_name" to s.byId("courses", courseId)?.str("name"), "total_sessions" to details.size,
                "present_count" to details.count { it["is_present"] == true }, "absent_count" to details.count { it["is_present"] != true },
                "session_hours" to list.map { it.first.int("duration_minutes") ?: 0 }.average() / 60.0, "sessions" to details)
        }
        s.ok(mapOf("success" to true, "data" to data))
    }
    s.route("TEAM_GRADES") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val me = s.studentOf(u) ?: return@route s.fail("هذه الصفحة متاحة للطلاب فقط")
        val teams = s.arr("teams").map { it.asJsonObject }.filter { t -> t.getAsJsonArray("members").any { it.asInt == me.int("id") } }
            .map { t ->
                val course = s.byId("courses", t.int("course_id"))
                mapOf("id" to t.str("id"), "name" to t.str("name"), "course_title" to course?.str("name"),
                    "course_code" to course?.str("code"), "projects" to t.getAsJsonArray("projects"))
            }
        s.ok(mapOf("success" to true, "data" to teams, "message" to null))
    }
}
