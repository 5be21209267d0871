// Stand-in server routes for the schedule tab: the signed-in teacher's lectures (SCHEDULE), the
// filter options (FILTERS), buildings and rooms (ROOMS) and students (STUDENTS), all computed from
// the server state (part of the stand-in backend, see StubServer).
package com.draretec.colleges.stub

import com.google.gson.JsonObject

fun scheduleRoutes(s: StubServer) {
    fun byId(name: String, id: Int?) = s.arr(name).map { it.asJsonObject }.firstOrNull { it.int("id") == id }
    fun minutes(t: String) = t.split(":").let { it[0].toInt() * 60 + it[1].toInt() }
    s.route("SCHEDULE") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val showCompleted = r.param("show_completed") == "1"
        val items = s.arr("schedule").map { it.asJsonObject }.filter { it.str("teacher") == u.str("username") }
            .filter { showCompleted || it["is_done"]?.asBoolean != true }
            .map { l ->
                val course = byId("courses", l.int("course_id"))
                val sections = l.getAsJsonArray("section_ids").mapNotNull { byId("sections", it.asInt) }
                val stage = byId("stages", course?.int("stage_id"))
                val start = l.str("start_time")!!; val end = l.str("end_time")!!
                mapOf("id" to l.str("id"), "weekday" to l.int("weekday"), "start_time" to start,
                    "duration_minutes" to minutes(end) - minutes(start), "is_done" to (l["is_done"]?.asBoolean ?: false),
                    "lecture_number" to l.int("lecture_number"), "room_name" to l.str("room_name"),
                    "course_title" to course?.str("name"), "course_code" to course?.str("code"), "stage_name" to stage?.str("name"),
                    "section_name" to sections.joinToString("، ") { it.str("name")!! }, "teacher_name" to u.str("name"),
                    "department_name" to byId("departments", course?.int("department_id"))?.str("name"),
                    "course_id" to course?.str("id"), "department_id" to course?.str("department_id"), "stage_id" to stage?.str("id"),
                    "student_count" to s.arr("students").count { st -> sections.any { it.int("id") == st.asJsonObject.int("section_id") } },
                    "formatted_time" to "$start - $end", "shift" to sections.firstOrNull()?.str("shift"),
                    "session_start_time" to l.str("session_start_time"), "session_end_time" to l.str("session_end_time"))
            }
        s.ok(mapOf("success" to true, "data" to items, "message" to null))
    }
    s.route("FILTERS") { r ->
        r.user ?: return@route s.unauthorized()
        fun list(name: String, vararg keys: Pair<String, String>) = s.arr(name).map { e ->
            val o = e.asJsonObject; keys.associate { (to, from) -> to to o.str(from) }
        }
        s.ok(mapOf("success" to true,
            "departments" to list("departments", "id" to "id", "name" to "name"),
            "stages" to list("stages", "id" to "id", "name" to "name", "department_id" to "department_id"),
            "courses" to list("courses", "id" to "id", "title" to "name", "code" to "code", "department_id" to "department_id", "stage_id" to "stage_id"),
            "sections" to list("sections", "id" to "id", "name" to "name", "stage_id" to "stage_id", "shift" to "shift", "section_type" to "section_type"),
            "shifts" to s.arr("sections").mapNotNull { it.asJsonObject.str("shift") }.distinct()))
    }
    s.route("ROOMS") { r ->
        r.user ?: return@route s.unauthorized()
        val building = r.param("building")
        val rooms = s.arr("rooms").map { it.asJsonObject }
        s.ok(mapOf("success" to true, "buildings" to rooms.mapNotNull { it.str("building") }.distinct().sorted(),
            "rooms" to rooms.filter { building == null || it.str("building") == building }))
    }
    s.route("STUDENTS") { r ->
        r.user ?: return@route s.unauthorized()
        val section = r.param("section_id")
        val list = s.arr("students").map { it.asJsonObject }
            .filter { r.param("load_all") == "1" || section == null || it.str("section_id") == section }
            .map { studentJson(s, it) }
        s.ok(mapOf("success" to true, "data" to list, "count" to list.size, "message" to null))
    }
}

/** A seeded student in the app's Student model shape. */
fun studentJson(s: StubServer, st: JsonObject): Map<String, Any?> {
    val section = s.arr("sections").map { it.asJsonObject }.firstOrNull { it.int("id") == st.int("section_id") }
    val stage = s.arr("stages").map { it.asJsonObject }.firstOrNull { it.int("id") == st.int("stage_id") }
    val dept = s.arr("departments").map { it.asJsonObject }.firstOrNull { it.int("id") == st.int("department_id") }
    return mapOf("id" to st.str("id"), "name" to st.str("name"), "barcode" to st.str("barcode"), "rfid" to st.str("rfid"),
        "stage_id" to st.str("stage_id"), "section" to section?.str("name"), "section_name" to section?.str("name"),
        "section_names" to listOfNotNull(section?.str("name")), "stage_name" to stage?.str("name"),
        "department" to dept?.str("name"), "shift" to section?.str("shift"))
}
