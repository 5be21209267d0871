// Stand-in server routes for the profile tab: editing the signed-in user's fields and uploading
// their photo, which the server keeps and then serves at the URL it answers with
// (part of the stand-in backend, see StubServer).
package com.draretec.colleges.stub

fun profileRoutes(s: StubServer) {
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
