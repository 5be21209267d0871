// Stand-in server routes for exams (lists, download, media, unlock, unlock codes and QR, submission,
// results) and staff exam attendance (part of the stand-in backend, see StubServer). What it serves
// is encrypted the way the app decrypts it: a student's download is a key box (AES-GCM under
// HMAC-SHA256(master, "student:" + uid)) holding the content key, which opens the payload; a staff
// download is sealed with the exam key that ExamEncryptionKey/ExamEncryptionKeyB hold in plain
// sight; media is AES-CBC under the exam's master key. Signatures resting on the hidden API secret
// are not checked.
package com.draretec.colleges.stub

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

private val STAFF = setOf("Teacher", "Head of Department", "Admin", "Course Coordinator", "Coordinator", "Developer")
private fun b64(b: ByteArray) = Base64.getEncoder().encodeToString(b)
private fun hmac(key: ByteArray, msg: String) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(msg.toByteArray()) }
private fun iv(n: Int) = ByteArray(n).also { SecureRandom().nextBytes(it) }
private fun gcm(key: ByteArray, plain: ByteArray): String {
    val iv = iv(12)
    val c = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv)) }
    return b64(iv + c.doFinal(plain))
}
private fun cbc(key: ByteArray, plain: ByteArray): ByteArray {
    val iv = iv(16)
    return iv + Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }.doFinal(plain)
}
/** The exam key as the app's first commit holds it: 64 hex digits from the placeholder fragments. */
private val EXAM_KEY = ByteArray(32)

fun examRoutes(s: StubServer) {
    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT+3") }
    // Seed times are minutes from the moment the exams are first asked for after (re)seeding.
    fun exams() = s.arr("exams").map { it.asJsonObject }.onEach {
        if (!it.has("start_at")) it.addProperty("start_at", fmt.format(Date(System.currentTimeMillis() + it["start_offset_min"].asLong * 60000)))
    }
    fun now() = fmt.format(Date())
    fun exam(id: String?) = exams().firstOrNull { it.str("id") == id }
    fun window(e: JsonObject): LongRange { val st = fmt.parse(e.str("start_at")!!).time; return st until st + e["duration_minutes"].asLong * 60000 }
    fun attempt(e: JsonObject, u: JsonObject) = s.arr("exam_attempts").map { it.asJsonObject }
        .firstOrNull { it.str("exam_id") == e.str("id") && it.str("user_id") == u.str("id") }
    fun isStaff(u: JsonObject) = u.str("role") in STAFF
    fun examJson(e: JsonObject, u: JsonObject): Map<String, Any?> = mapOf("id" to e.str("id"), "title" to e.str("title"),
        "course_name" to s.arr("courses").map { it.asJsonObject }.firstOrNull { it.int("id") == e.int("course_id") }?.str("name"),
        "exam_type" to e.str("exam_type"), "start_at" to e.str("start_at"), "duration_minutes" to e.int("duration_minutes"),
        "is_active" to 1, "attempt_status" to attempt(e, u)?.str("status"), "result_release_at" to e.str("result_release_at"),
        "total_marks" to e["total_marks"]?.asDouble, "pass_marks" to e["pass_marks"]?.asDouble, "max_exit_count" to e.int("max_exit_count"),
        "unlock_code" to if (isStaff(u)) e.str("unlock_code") else null, "one_way_mode" to e.int("one_way_mode"))
    fun questions(e: JsonObject, answers: JsonObject?) = e.getAsJsonArray("questions").map { it.asJsonObject }.map { q ->
        val base = mutableMapOf<String, Any?>("id" to q.str("id"), "type" to q.str("type"), "question_text" to q.str("question_text"),
            "media_url" to q.str("media_url"), "options" to q.getAsJsonArray("options")?.map { it.asString }, "marks" to q["marks"].asDouble,
            "order_index" to q.int("order_index"))
        if (answers != null) {
            val a = answers.str(q.str("id")!!); val right = a != null && a.trim().equals(q.str("correct_answer"), true)
            base += mapOf("correct_answer" to q.str("correct_answer"), "student_answer" to a, "student_is_correct" to right,
                "student_score" to if (right) q["marks"].asDouble else 0.0)
        }
        base
    }
    fun master(e: JsonObject) = Base64.getDecoder().decode(e.str("master_key"))
    fun list(r: StubRequest, staff: Boolean): StubResponse {
        val u = r.user ?: return s.unauthorized()
        val stage = u.int("stage_id")
        val shown = exams().filter { e ->
            staff || s.arr("courses").map { it.asJsonObject }.any { it.int("id") == e.int("course_id") && it.int("stage_id") == stage } }
        return s.ok(mapOf("success" to true, "message" to "", "data" to shown.map { examJson(it, u) }, "server_time" to now()))
    }
    s.route("LIST_EXAMS") { list(it, false) }
    s.route("STAFF_EXAMS") { r -> if (r.user?.let(::isStaff) == false) s.fail("للكادر فقط") else list(r, true) }
    s.route("DOWNLOAD_EXAM") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val e = exam(r.param("exam_id")) ?: return@route s.fail("الامتحان غير موجود")
        if (System.currentTimeMillis() >= window(e).last) return@route s.fail("انتهى وقت الامتحان")
        val meta = examJson(e, u)
        val content = s.gson.toJson(mapOf("exam" to meta + ("attempt_status" to "started"), "questions" to questions(e, null),
            "k_exam_master" to if (isStaff(u)) e.str("master_key") else null)).toByteArray()
        if (isStaff(u)) return@route s.ok(mapOf("success" to true, "message" to "", "server_time" to now(), "payload" to gcm(EXAM_KEY, content)))
        if (attempt(e, u) == null) s.arr("exam_attempts").add(s.gson.toJsonTree(mapOf("exam_id" to e.str("id"), "user_id" to u.str("id"), "status" to "downloaded")))
        val kContent = hmac(master(e), "content")
        s.ok(mapOf("success" to true, "message" to "", "server_time" to now(), "data" to mapOf("exam" to meta, "questions" to emptyList<Any>()),
            "payload" to gcm(kContent, content), "key_box" to gcm(hmac(master(e), "student:" + u.str("id")), kContent)))
    }
    s.route("GET_EXAM_MEDIA") { r ->
        val e = exam(r.param("exam_id")) ?: return@route s.fail("الامتحان غير موجود", 404)
        val data = s.obj("exam_media").str(r.param("file") ?: "") ?: return@route s.fail("الملف غير موجود", 404)
        s.bytes(cbc(master(e), Base64.getDecoder().decode(data)), "application/octet-stream")
    }
    s.route("UNLOCK_EXAM") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val e = exam(r.param("exam_id")) ?: return@route s.fail("الامتحان غير موجود")
        if (System.currentTimeMillis() !in window(e)) return@route s.fail("الامتحان غير متاح الآن", 403)
        s.ok(mapOf("success" to true, "server_time" to now(), "data" to mapOf("k_reveal" to b64(hmac(master(e), "student:" + u.str("id"))),
            "k_exam_master" to e.str("master_key"))))
    }
    s.route("VERIFY_UNLOCK_CODE") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val e = exam(r.param("exam_id")) ?: return@route s.fail("الامتحان غير موجود")
        if (r.param("unlock_code") != e.str("unlock_code")) return@route s.fail("الرمز السري غير صحيح")
        attempt(e, u)?.addProperty("status", "downloaded")
        s.ok(mapOf("success" to true, "message" to "تم فتح الامتحان"))
    }
    s.route("GET_EXAM_UNLOCK_QR") { r ->
        if (r.user?.let(::isStaff) != true) return@route s.fail("للكادر فقط")
        val e = exam(r.param("exam_id")) ?: return@route s.fail("الامتحان غير موجود")
        s.ok(mapOf("success" to true, "data" to mapOf("k_exam_master" to e.str("master_key"))))
    }
    s.route("SUBMIT_EXAM") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val body = r.json?.asJsonObject ?: return@route s.fail("بيانات التسليم مفقودة")
        val e = exam(body.str("exam_id")) ?: return@route s.fail("الامتحان غير موجود")
        val a = attempt(e, u) ?: JsonObject().also { it.addProperty("exam_id", e.str("id")); it.addProperty("user_id", u.str("id")); s.arr("exam_attempts").add(it) }
        if (a.str("status")?.startsWith("completed") == true) return@route s.fail("Already submitted")
        val answers = JsonObject()
        body.getAsJsonArray("answers")?.map { it.asJsonObject }?.forEach { answers.addProperty(it.str("question_id") ?: return@forEach, it.str("answer")) }
        val forced = body["is_forced"]?.takeIf { !it.isJsonNull }?.asBoolean == true || (body.getAsJsonArray("violations")?.size() ?: 0) > 0
        a.add("answers", answers); a.add("violations", body["violations"])
        a.addProperty("status", if (forced) "completed_violation" else "completed")
        a.addProperty("score", questions(e, answers).sumOf { it["student_score"] as Double })
        s.ok(mapOf("success" to true, "message" to "تم تسليم الامتحان"))
    }
    s.route("VIEW_RESULTS") { r ->
        val u = r.user ?: return@route s.unauthorized()
        val e = exam(r.param("exam_id")) ?: return@route s.fail("الامتحان غير موجود")
        val a = attempt(e, u)?.takeIf { it.str("status")?.startsWith("completed") == true } ?: return@route s.fail("لم يتم تسليم الامتحان")
        s.ok(mapOf("success" to true, "message" to "", "data" to mapOf("exam" to examJson(e, u), "questions" to questions(e, a.getAsJsonObject("answers")),
            "total_score" to a["score"].asDouble)))
    }
    s.route("GET_EXAM_ATTENDANCE") { r ->
        if (r.user == null) return@route s.unauthorized()
        s.ok(mapOf("success" to true, "message" to "", "data" to s.arr("exam_attendance").filter { it.asJsonObject.str("exam_id") == r.param("exam_id") }))
    }
    s.route("RECORD_ATTENDANCE") { r ->
        if (r.user?.let(::isStaff) != true) return@route s.unauthorized()
        val body = r.json?.asJsonObject ?: return@route s.fail("بيانات ناقصة")
        val e = exam(body.str("exam_id")) ?: return@route s.fail("الامتحان غير موجود")
        val code = body.str("barcode")?.trim()
        val st = s.arr("students").map { it.asJsonObject }.firstOrNull { it.str("barcode").equals(code, true) || it.str("rfid") == code }
            ?: return@route s.fail("الطالب غير موجود")
        if (s.arr("exam_attendance").any { it.asJsonObject.str("exam_id") == e.str("id") && it.asJsonObject.str("student_id") == st.str("id") })
            return@route s.fail("Attendance already recorded")
        val rec = mapOf("id" to s.nextId("exam_attendance").toString(), "exam_id" to e.str("id"), "student_id" to st.str("id"),
            "full_name" to st.str("name"), "barcode" to st.str("barcode"), "recorded_at" to now(), "method" to body.str("method"))
        s.arr("exam_attendance").add(s.gson.toJsonTree(rec))
        s.ok(mapOf("success" to true, "message" to "تم تسجيل الحضور", "data" to rec))
    }
}
