// Stand-in server routes for student leaves (route LEAVES): list, add (auto-approve per department),
// edit, approve/reject, delete, the departments and students to pick from, and the auto-approve
// setting (part of the stand-in backend, see StubServer).
package com.draretec.colleges.stub

import com.google.gson.JsonObject

fun leavesRoutes(s: StubServer) {
    fun byId(name: String, id: Int?) = s.arr(name).map { it.asJsonObject }.firstOrNull { it.int("id") == id }
    fun student(id: Int?) = byId("students", id)
    fun leaveJson(l: JsonObject): Map<String, Any?> {
        val st = student(l.int("student_id"))
        return mapOf("id" to l.str("id"), "student_id" to l.str("student_id"), "student_name" to st?.str("name"),
            "department_id" to l.str("department_id"), "department_name" to byId("departments", l.int("department_id"))?.str("name"),
            "stage_id" to l.str("stage_id"), "stage_name" to byId("stages", l.int("stage_id"))?.str("name"),
            "start_date" to l.str("start_date"), "end_date" to l.str("end_date"), "leave_type" to l.str("leave_type"),
            "reason" to l.str("reason"), "status" to l.str("status"), "rejection_reason" to l.str("rejection_reason"),
            "created_at" to l.str("created_at"))
    }
    fun studentJson(st: JsonObject) = mapOf("id" to st.str("id"), "full_name" to st.str("name"),
        "department_id" to st.str("department_id"), "department_name" to byId("departments", st.int("department_id"))?.str("name"),
        "stage_id" to st.str("stage_id"), "stage_name" to byId("stages", st.int("stage_id"))?.str("name"))
    val managers = setOf("Admin", "Administrator", "Head of Department", "Staff", "Registry", "Secretary")
    fun autoApprove(dept: Int?) = s.obj("leave_auto_approve").get(dept.toString())?.asBoolean ?: false
    fun leave(r: StubRequest) = s.arr("leaves").map { it.asJsonObject }.firstOrNull { it.str("id") == r.param("leave_id") }
    fun done(msg: String) = s.ok(mapOf("ok" to true, "message" to msg))
    fun refuse(msg: String) = s.ok(mapOf("ok" to false, "error" to msg))

    s.route("LEAVES") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val role = u.str("role")
        val isManager = role in managers
        // A user sees their own department (admins every one); a student only their own leaves.
        fun visible(l: JsonObject) = when {
            role == "Student" -> student(l.int("student_id"))?.str("barcode") == u.str("barcode")
            role in setOf("Admin", "Administrator") -> true
            else -> u.int("department_id") == null || l.int("department_id") == u.int("department_id")
        }
        when (r.action) {
            "get_leaves" -> s.ok(mapOf("ok" to true, "leaves" to s.arr("leaves").map { it.asJsonObject }.filter { l ->
                visible(l) && listOf("department_id", "stage_id", "student_id", "status").all { k -> r.param(k).isNullOrEmpty() || l.str(k) == r.param(k) }
            }.sortedByDescending { it.str("created_at") }.map(::leaveJson)))
            "add_leave" -> {
                if (!isManager) return@route refuse("لا تملك صلاحية إضافة إجازة")
                val st = student(r.param("student_id")?.toIntOrNull()) ?: return@route refuse("الطالب غير موجود")
                val start = r.param("start_date").orEmpty(); val end = r.param("end_date").orEmpty()
                if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(start) || !Regex("\\d{4}-\\d{2}-\\d{2}").matches(end)) return@route refuse("تاريخ غير صالح")
                if (end < start) return@route refuse("تاريخ النهاية قبل تاريخ البداية")
                val type = r.param("leave_type").orEmpty()
                if (type !in setOf("sick", "family", "emergency", "personal", "other")) return@route refuse("نوع الإجازة غير صالح")
                val dept = r.param("department_id")?.toIntOrNull() ?: st.int("department_id")
                val id = s.nextId("leave")
                s.arr("leaves").add(JsonObject().apply {
                    addProperty("id", id); addProperty("student_id", st.int("id")); addProperty("department_id", dept)
                    addProperty("stage_id", r.param("stage_id")?.toIntOrNull() ?: st.int("stage_id"))
                    addProperty("start_date", start); addProperty("end_date", end); addProperty("leave_type", type)
                    addProperty("reason", r.param("reason")); addProperty("status", if (autoApprove(dept)) "approved" else "pending")
                    addProperty("rejection_reason", null as String?); addProperty("created_at", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
                })
                done(if (autoApprove(dept)) "تمت إضافة الإجازة والموافقة عليها تلقائياً" else "تمت إضافة الإجازة")
            }
            "update_leave" -> {
                val l = leave(r)?.takeIf { isManager && visible(it) } ?: return@route refuse("الإجازة غير موجودة")
                l.addProperty("leave_type", r.param("leave_type")); l.addProperty("reason", r.param("reason"))
                done("تم تعديل الإجازة")
            }
            "update_leave_status" -> {
                val l = leave(r)?.takeIf { isManager && visible(it) } ?: return@route refuse("الإجازة غير موجودة")
                val status = r.param("status")
                if (status !in setOf("approved", "rejected", "pending")) return@route refuse("حالة غير صالحة")
                l.addProperty("status", status)
                l.addProperty("rejection_reason", if (status == "rejected") r.param("rejection_reason") else null)
                done("تم تحديث الحالة")
            }
            "delete_leave" -> {
                val l = leave(r)?.takeIf { isManager && visible(it) } ?: return@route refuse("الإجازة غير موجودة")
                s.arr("leaves").remove(l)
                done("تم حذف الإجازة")
            }
            "get_departments_for_leaves" -> s.ok(mapOf("ok" to true, "departments" to s.arr("departments").map { it.asJsonObject }
                .filter { role in setOf("Admin", "Administrator") || u.int("department_id") == null || it.int("id") == u.int("department_id") }
                .map { mapOf("id" to it.str("id"), "name" to it.str("name")) }))
            "get_students_for_leaves" -> s.ok(mapOf("ok" to true, "students" to s.arr("students").map { it.asJsonObject }.filter { st ->
                (r.param("department_id").isNullOrEmpty() || st.str("department_id") == r.param("department_id")) &&
                    (r.param("stage_id").isNullOrEmpty() || st.str("stage_id") == r.param("stage_id"))
            }.map(::studentJson)))
            "get_auto_approve_setting" -> s.ok(mapOf("ok" to true,
                "auto_approve_enabled" to autoApprove(r.param("department_id")?.toIntOrNull() ?: u.int("department_id"))))
            "toggle_auto_approve" -> {
                if (role !in setOf("Head of Department", "Admin", "Administrator")) return@route refuse("لا تملك الصلاحية")
                val dept = r.param("department_id")?.toIntOrNull() ?: u.int("department_id")
                s.obj("leave_auto_approve").addProperty(dept.toString(), r.param("enabled") == "1")
                done("تم تحديث الإعداد")
            }
            else -> refuse("إجراء غير معروف")
        }
    }
}
