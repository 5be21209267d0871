// Stand-in server routes for the library (route LIBRARY): universities, departments, stages,
// courses and files from the seed's catalogue, the download link, and the file itself (the PDFs in
// stubs/server/data) at /library/files/<id>/<name> (part of the stand-in backend, see StubServer).
package com.draretec.colleges.stub

import com.google.gson.JsonObject
import java.io.File

fun libraryRoutes(s: StubServer) {
    fun all(name: String) = s.arr(name).map { it.asJsonObject }
    fun byId(name: String, id: Int?) = all(name).firstOrNull { it.int("id") == id }
    fun fileData(name: String): ByteArray? =
        StubServer::class.java.getResourceAsStream("/data/$name")?.readBytes() ?: File("stubs/server/data/$name").takeIf { it.isFile }?.readBytes()
    fun fileJson(f: JsonObject): Map<String, Any?> {
        val course = byId("courses", f.int("course_id"))
        val dept = byId("departments", course?.int("department_id"))
        val name = f.str("file_name").orEmpty()
        return mapOf("id" to f.str("id"), "title" to f.str("title"), "file_name" to name,
            "file_path" to "library/files/${f.str("id")}/$name", "file_size" to fileData(f.str("data").orEmpty())?.size,
            "file_type" to name.substringAfterLast('.'), "mime_type" to "application/pdf", "file_category" to f.str("file_category"),
            "description" to f.str("description"), "download_count" to (f.int("download_count") ?: 0), "created_at" to f.str("created_at"),
            "department_name" to dept?.str("name"), "stage_name" to byId("stages", course?.int("stage_id"))?.str("name"),
            "course_title" to course?.str("name"), "course_code" to course?.str("code"),
            "uploaded_by_name" to s.findUser(f.str("uploaded_by").orEmpty())?.str("name"), "parent_file_id" to null, "related_files" to null)
    }
    fun idName(o: JsonObject, vararg extra: Pair<String, Any?>) = mapOf("id" to o.str("id"), "name" to o.str("name")) + extra

    s.route("LIBRARY") { r ->
        val u = r.user ?: return@route s.unauthorized()
        fun p(name: String) = r.param(name)?.takeIf { it.isNotEmpty() }
        when (r.action) {
            "get_universities" -> s.ok(mapOf("ok" to true, "universities" to all("universities").map { idName(it) }))
            "get_departments" -> s.ok(mapOf("ok" to true, "departments" to all("departments")
                .filter { p("university_id") == null || it.str("university_id") == p("university_id") }
                .map { idName(it, "university_id" to it.str("university_id")) }))
            "get_stages" -> s.ok(mapOf("ok" to true, "stages" to all("stages").filter { it.str("department_id") == p("department_id") }
                .map { idName(it, "department_id" to it.str("department_id"), "department_name" to byId("departments", it.int("department_id"))?.str("name")) }))
            "get_courses" -> s.ok(mapOf("ok" to true, "courses" to all("courses")
                .filter { it.str("department_id") == p("department_id") && (p("stage_id") == null || it.str("stage_id") == p("stage_id")) }
                .map { mapOf("id" to it.str("id"), "title" to it.str("name"), "code" to it.str("code"), "department_id" to it.str("department_id"),
                    "stage_id" to it.str("stage_id"), "stage_name" to byId("stages", it.int("stage_id"))?.str("name")) }))
            "get_files" -> {
                // A student sees the files of their own department and stage only.
                val student = u.str("role") == "Student"
                val dept = if (student) u.str("department_id") else p("department_id")
                val stage = if (student) u.str("stage_id") else p("stage_id")
                s.ok(mapOf("ok" to true, "files" to all("library_files").filter { f ->
                    val course = byId("courses", f.int("course_id"))
                    val univ = byId("departments", course?.int("department_id"))?.str("university_id")
                    (dept == null || course?.str("department_id") == dept) && (stage == null || course?.str("stage_id") == stage) &&
                        (student || p("university_id") == null || univ == p("university_id")) &&
                        (p("category") == null || f.str("file_category") == p("category"))
                }.map(::fileJson)))
            }
            "download_file" -> {
                val f = all("library_files").firstOrNull { it.str("id") == p("file_id") } ?: return@route s.ok(mapOf("ok" to false, "error" to "الملف غير موجود"))
                f.addProperty("download_count", (f.int("download_count") ?: 0) + 1)
                val json = fileJson(f)
                s.ok(mapOf("ok" to true, "url" to s.url(json["file_path"] as String), "file_name" to json["file_name"],
                    "file_size" to json["file_size"], "mime_type" to json["mime_type"]))
            }
            else -> s.ok(mapOf("ok" to false, "error" to "إجراء غير معروف"))
        }
    }
    s.pathRoute({ it.startsWith("/library/files/") }) { r ->
        val f = all("library_files").firstOrNull { it.str("id") == r.path.removePrefix("/library/files/").substringBefore('/') }
        val data = f?.let { fileData(it.str("data").orEmpty()) } ?: return@pathRoute s.fail("الملف غير موجود", 404)
        s.bytes(data, "application/pdf", f.str("file_name"))
    }
}
