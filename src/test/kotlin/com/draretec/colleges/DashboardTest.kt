package com.draretec.colleges

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import com.draretec.colleges.utils.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import com.draretec.colleges.ui.screens.dashboard.WebViewStateHolder
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.test.core.app.ActivityScenario
import org.robolectric.annotation.Config
import org.junit.Test
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import com.draretec.colleges.stub.str
import com.draretec.colleges.ui.screens.dashboard.WebAppInterface
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import org.robolectric.Shadows.shadowOf

class DashboardTest : AppTest() {
    @Test
    fun headOfDepartmentOpensDashboard() {
        signIn("hod", "hod123")
        waitForText("الرئيسية")
        compose.waitUntil(20_000) { WebViewStateHolder.globalWebView != null }
        val webView: WebView = WebViewStateHolder.globalWebView!!
        assertEquals(server.url("dashboard/index.html"), shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun pushMessageShowsNotificationThatOpensItsTarget() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("title", "إجازة جديدة")
            putString("message", "لديك طلب إجازة بانتظار الموافقة")
            putString("action_type", "leaves")
            putString("action_value", "pending")
        }))
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("إجازة جديدة", shadowOf(notification).contentTitle)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("leaves", tap.getStringExtra("navigate_to"))
        assertEquals("pending", tap.getStringExtra("filter"))
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun notificationTapOpensLeavesTabWithItsFilter() {
        signIn("hod", "hod123")
        waitForText("الرئيسية")
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("title", "إجازة جديدة"); putString("action_type", "leaves"); putString("action_value", "pending")
        }))
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The saved user starts the app again from the notification's tap.
        ActivityScenario.launch<MainActivity>(shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent).use {
            compose.waitUntil(20_000) { hasTextNow("علي محمد") && hasTextNow("حسين عباس") && !hasTextNow("زينب كاظم") }
            assertTrue(server.seen.any { it.action == "get_leaves" && it.param("status") == "pending" })
        }
    }

    @Test
    fun lectureUploadButtonSendsItsChosenFileThroughThePage() {
        val attendance = File(compose.activity.getExternalFilesDir(null), "Attendance").apply { mkdirs() }
        File(attendance, "1.txt").writeText("المحاضرة 1")
        val lectureFile = File(attendance, "3.txt").apply { writeText("اسم المقرر: البرمجة\nعلي محمد: حاضر") }
        signIn("developer", "dev123")
        compose.waitUntil(20_000) { hasTextNow("الرئيسية") && WebViewStateHolder.globalWebView?.context == compose.activity }
        val webView = WebViewStateHolder.globalWebView!!
        val http = OkHttpClient()
        fun get(url: String) = http.newCall(Request.Builder().url(url).build()).execute().body!!.string()
        // A lecture's link opens its page, whose URL carries the id the app's script reads.
        webView.loadUrl(shadowOf(webView).lastLoadedUrl + Regex("href=\"([^\"]+)\">102<").find(get(shadowOf(webView).lastLoadedUrl))!!.groupValues[1])
        val page = shadowOf(webView).lastLoadedUrl
        assertTrue(get(page).contains("رفع ملف نصي"))
        val scheduleId = Uri.parse(page).getQueryParameter("schedule_id")!!
        (shadowOf(webView).getJavascriptInterface("AndroidInterface") as WebAppInterface).openDownloadsView(scheduleId)
        waitForText("ملفات الحضور")
        // The lecture's own file comes first.
        compose.onAllNodesWithText("بايت", substring = true)[0].performClick()
        compose.waitUntil(20_000) { !hasTextNow("ملفات الحضور") }
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertEquals("receiveAttendanceFile(${JSONObject.quote(lectureFile.readText())})", js)
        // The page's upload, as its receiveAttendanceFile sends the text it was given.
        val text = JSONArray("[" + js.substringAfter('(').dropLast(1) + "]").getString(0)
        http.newCall(Request.Builder().url(server.url("dashboard/upload"))
            .post(FormBody.Builder().add("schedule_id", scheduleId).add("content", text).build()).build()).execute().close()
        assertEquals(lectureFile.readText(), synchronized(server) { server.obj("dashboard_files").str("3") })
    }

    override fun prepareServer(testName: String) {
        if (testName == "pageUnderMaintenanceShowsMaintenanceScreen") {
            server.obj("maintenance").add("sessions", com.google.gson.JsonParser.parseString(
                """{"page_name": "الجلسات", "is_maintenance": true, "maintenance_message": "نعمل على تحسين الصفحة"}"""))
        }
    }

    @Test
    fun pageUnderMaintenanceShowsMaintenanceScreen() {
        ScheduleTest.goOnline()
        signIn("teacher", "teach123")
        openTab("الجلسات")
        waitForText("نعمل على تحسين الصفحة")
        server.obj("maintenance").remove("sessions")
        compose.onNodeWithText("إعادة المحاولة").performClick()
        compose.waitUntil(20_000) { !hasTextNow("نعمل على تحسين الصفحة") }
    }
}
