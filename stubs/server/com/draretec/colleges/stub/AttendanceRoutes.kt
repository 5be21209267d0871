// Stand-in server routes for taking attendance: the QR signing config (QR_CONFIG)
// (part of the stand-in backend, see StubServer).
package com.draretec.colleges.stub

fun attendanceRoutes(s: StubServer) {
    s.route("QR_CONFIG") { r ->
        r.user ?: return@route s.unauthorized()
        val c = s.obj("qr_config")
        s.ok(mapOf("success" to true, "qr_config" to mapOf("salt" to c.str("salt"),
            "rotation_interval_seconds" to c.int("rotation_interval_seconds"), "algorithm" to c.str("algorithm"))))
    }
}
