// Stand-in server: the web dashboard page that signed-in heads of department and developers see
// (part of the stand-in backend, see StubServer). Each of the teacher's lectures gets an upload
// button, which the app routes to its attendance files.
package com.draretec.colleges.stub

fun dashboardRoutes(s: StubServer) {
    s.pathRoute({ it == "/dashboard/index.html" }) { r ->
        val rows = s.arr("schedule").joinToString("") { item ->
            val lecture = item.asJsonObject
            "<tr data-schedule-id=\"${lecture.int("id")}\"><td>${lecture.str("room_name")}</td>" +
                "<td><button data-schedule-id=\"${lecture.int("id")}\">رفع ملف نصي</button></td></tr>"
        }
        val user = r.user?.str("name") ?: ""
        s.bytes("<html><body><h1>لوحة التحكم</h1><p>$user</p><table>$rows</table></body></html>".toByteArray(), "text/html; charset=utf-8")
    }
}
