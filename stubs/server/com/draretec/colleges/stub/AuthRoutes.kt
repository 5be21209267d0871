// Stand-in server routes for signing in and out, the signed-in user, passwords, the update check
// and page maintenance (part of the stand-in backend, see StubServer).
package com.draretec.colleges.stub

import com.google.gson.JsonObject

fun authRoutes(s: StubServer) {
    fun loginAnswer(user: JsonObject): StubResponse {
        val sid = s.newSession(user["username"].asString)
        val role = user["role"].asString
        val dashboard = if (role in listOf("Head of Department", "Developer")) s.url("dashboard/index.html") else null
        return StubResponse(200, s.gson.toJson(mapOf("success" to true, "message" to "تم تسجيل الدخول بنجاح",
            "role" to role, "phpsessid" to sid, "dashboard_url" to dashboard)).toByteArray(),
            "application/json; charset=utf-8", mapOf("Set-Cookie" to "PHPSESSID=$sid; Path=/"))
    }
    s.route("LOGIN") { r ->
        val login = r.param("email").orEmpty().trim()
        val password = r.param("password").orEmpty()
        if (login.isEmpty() || password.isEmpty()) return@route s.fail("يرجى إدخال اسم المستخدم وكلمة المرور")
        val user = s.findUser(login) ?: return@route s.fail("اسم المستخدم غير موجود")
        if (user.str("password") != password) return@route s.fail("كلمة المرور غير صحيحة")
        loginAnswer(user)
    }
    s.route("GOOGLE_LOGIN") { r ->
        val user = s.findUser(r.param("email").orEmpty().trim()) ?: return@route s.fail("لا يوجد حساب مرتبط بهذا البريد")
        loginAnswer(user)
    }
    s.route("LOGOUT") { r ->
        r.raw.getHeader("Cookie")?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("PHPSESSID=") }
            ?.let { s.sessions.remove(it.substringAfter('=')) }
        s.ok(mapOf("success" to true, "message" to "تم تسجيل الخروج"))
    }
    s.route("ME") { r ->
        val u = r.user ?: return@route s.unauthorized()
        s.ok(mapOf("success" to true, "role" to u["role"].asString, "data" to userData(s, u, r.param("basic_only") == "1")))
    }
    s.route("CHANGE_PASS") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val body = r.json?.asJsonObject ?: JsonObject()
        val current = body.str("current_password") ?: r.param("current_password")
        val new = body.str("new_password") ?: r.param("new_password")
        val confirm = body.str("confirm_password") ?: r.param("confirm_password")
        when {
            current != u.str("password") -> s.fail("كلمة المرور الحالية غير صحيحة")
            new.isNullOrEmpty() || new.length < 6 -> s.fail("كلمة المرور الجديدة قصيرة جداً")
            new != confirm -> s.fail("كلمتا المرور غير متطابقتين")
            else -> { u.addProperty("password", new); s.ok(mapOf("success" to true, "message" to "تم تغيير كلمة المرور بنجاح")) }
        }
    }
    s.route("CHECK_UPDATE") { r ->
        val v = s.obj("app_version")
        val current = r.param("version_code")?.toIntOrNull() ?: 0
        val latest = v["version_code"].asInt
        val available = latest > current
        val info = mapOf("version_code" to latest, "version_name" to v.str("version_name"),
            "download_url" to s.url(v.str("download_url") ?: ""), "file_size" to v.int("file_size"),
            "is_required" to (v["is_required"]?.asBoolean ?: false), "release_notes" to v.str("release_notes"),
            "min_supported_version" to v.int("min_supported_version"))
        s.ok(mapOf("success" to true, "update_available" to available, "message" to if (available) "يتوفر تحديث" else "التطبيق محدث",
            "current_version_code" to current, "latest_version_code" to latest, "is_required" to info["is_required"],
            "latest_version" to if (available) info else null))
    }
    s.route("MAINTENANCE") { r ->
        val key = r.param("page_key") ?: return@route s.fail("page_key مطلوب")
        val flag = s.obj("maintenance").getAsJsonObject(key)
        s.ok(mapOf("success" to true, "message" to null, "data" to mapOf("page_key" to key,
            "page_name" to (flag?.str("page_name") ?: key), "is_maintenance" to (flag?.get("is_maintenance")?.asBoolean ?: false),
            "maintenance_message" to flag?.str("maintenance_message"))))
    }
}

/** The User model's JSON for a signed-in user; the full form adds department, sections and stats. */
fun userData(s: StubServer, u: JsonObject, basic: Boolean): Map<String, Any?> {
    val dept = u.int("department_id")?.let { id -> s.arr("departments").map { it.asJsonObject }.firstOrNull { it.int("id") == id } }
    val base = mutableMapOf<String, Any?>("id" to u.str("id"), "name" to u.str("name"), "username" to u.str("username"),
        "email" to u.str("email"), "barcode" to u.str("barcode"), "rfid" to u.str("rfid"), "photo_url" to u.str("photo_url"),
        "phone" to u.str("phone"), "telegram" to u.str("telegram"), "gender" to u.str("gender"), "bio" to u.str("bio"),
        "parent_name" to u.str("parent_name"), "parent_relationship" to u.str("parent_relationship"),
        "parent_phone" to u.str("parent_phone"), "role" to u.str("role"))
    if (!basic) {
        base["university"] = s.arr("universities").firstOrNull()
        base["department"] = dept?.let { mapOf("id" to it.int("id"), "name" to it.str("name")) }
        base["stage_name"] = u.int("stage_id")?.let { id -> s.arr("stages").map { it.asJsonObject }.firstOrNull { it.int("id") == id }?.str("name") }
        base["sections"] = u.int("section_id")?.let { id -> s.arr("sections").map { it.asJsonObject }.filter { it.int("id") == id }.map { it.str("name") } }
    }
    return base
}
