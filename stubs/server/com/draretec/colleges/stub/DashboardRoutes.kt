// Stand-in server: the web dashboard page that signed-in heads of department and developers see
// (part of the stand-in backend, see StubServer). Each of the teacher's lectures links to its own
// page (?schedule_id=, where the app's injected script reads the id) with an upload button, which
// the app routes to its attendance files; the app hands the chosen file's text to the page's
// receiveAttendanceFile, which uploads it for that lecture and shows the answer.
package com.draretec.colleges.stub

fun dashboardRoutes(s: StubServer) {
    s.pathRoute({ it == "/dashboard/index.html" }) { r ->
        val id = r.param("schedule_id")
        val rows = s.arr("schedule").map { it.asJsonObject }.filter { id == null || it.str("id") == id }.joinToString("") { lecture ->
            "<tr><td><a href=\"?schedule_id=${lecture.int("id")}\">${lecture.str("room_name")}</a></td></tr>"
        }
        val upload = if (id == null) "" else "<button>رفع ملف نصي</button><p id=\"answer\"></p><script>function receiveAttendanceFile(text) {" +
            " fetch('upload', {method: 'POST', body: new URLSearchParams({schedule_id: '$id', content: text})})" +
            ".then(r => r.json()).then(a => { answer.textContent = a.message }) }</script>"
        val user = r.user?.str("name") ?: ""
        s.bytes("<html><body><h1>لوحة التحكم</h1><p>$user</p><table>$rows</table>$upload</body></html>".toByteArray(), "text/html; charset=utf-8")
    }
    // A lecture's attendance file sent from its page: kept per lecture.
    s.pathRoute({ it == "/dashboard/upload" }) { r ->
        val id = r.param("schedule_id")
        if (s.arr("schedule").none { it.asJsonObject.str("id") == id }) return@pathRoute s.fail("المحاضرة غير موجودة")
        s.obj("dashboard_files").addProperty(id, r.param("content").orEmpty())
        s.ok(mapOf("success" to true, "message" to "تم رفع ملف الحضور للمحاضرة $id"))
    }
}
