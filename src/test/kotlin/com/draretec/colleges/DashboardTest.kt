/*
 * Tests the dashboard through the signed-in UI, its WebView and the push-messaging service. After
 * signing in with AppTest's helpers, the tests reach the dashboard's WebView through
 * WebViewStateHolder.globalWebView. They inspect it with Robolectric shadows: the last loaded URL,
 * the JavaScript interface registered as AndroidInterface, and the last script it evaluated. The
 * push tests build a RemoteMessage from a Bundle and pass it to MyFirebaseMessagingService. They
 * then read the intent inside the posted notification, whose navigate_to and filter extras come
 * from action_type and action_value. prepareServer adds a maintenance entry only when the running
 * test's name matches.
 */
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
import androidx.lifecycle.Lifecycle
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
        // The home text can appear while globalWebView is still null, so the test polls for it
        // before the non-null assertion below.
        compose.waitUntil(20_000) { WebViewStateHolder.globalWebView != null }
        val webView: WebView = WebViewStateHolder.globalWebView!!
        // The shadow's lastLoadedUrl shows which page the WebView was last told to load, here the
        // server's dashboard index.
        assertEquals(server.url("dashboard/index.html"), shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun pushMessageShowsNotificationThatOpensItsTarget() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // The bundle's keys reach the service as the message's data.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("title", "إجازة جديدة")
            putString("message", "لديك طلب إجازة بانتظار الموافقة")
            putString("action_type", "leaves")
            putString("action_value", "pending")
        }))
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if no notification or more than one was posted, so one message must give
        // exactly one notification.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("إجازة جديدة", shadowOf(notification).contentTitle)
        // savedIntent is the Intent the PendingIntent wraps, the one a tap would start.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // action_type comes back as navigate_to and action_value as filter.
        assertEquals("leaves", tap.getStringExtra("navigate_to"))
        assertEquals("pending", tap.getStringExtra("filter"))
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun notificationTapOpensLeavesTabWithItsFilter() {
        signIn("hod", "hod123")
        waitForText("الرئيسية")
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        /** The saved user starts the app again from the tap on a notification of [target] with [value]. */
        fun tap(target: String, value: String): ActivityScenario<MainActivity> {
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                putString("title", "إشعار"); putString("action_type", target); putString("action_value", value)
            }))
            // Earlier notifications stay in the manager, so the one for this target is picked by
            // its navigate_to extra rather than by position.
            val notification = shadowOf(manager).allNotifications.first { shadowOf(it.contentIntent).savedIntent.getStringExtra("navigate_to") == target }
            // Launching the wrapped intent starts a fresh MainActivity, as a tap from outside the
            // app would.
            return ActivityScenario.launch(shadowOf(notification.contentIntent).savedIntent)
        }
        // Only the tapped app's screens stay on hand.
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        // Another target's value never filters the leaves list.
        tap("exams", "5").use {
            openTab("الإجازات")
            compose.waitUntil(20_000) { hasTextNow("زينب كاظم") && hasTextNow("علي محمد") }
            // No leaves request may carry the exams value 5 as its status.
            assertTrue(server.seen.none { it.action == "get_leaves" && it.param("status") == "5" })
        }
        tap("leaves", "pending").use { app ->
            compose.waitUntil(20_000) { hasTextNow("علي محمد") && hasTextNow("حسين عباس") && !hasTextNow("زينب كاظم") }
            assertTrue(server.seen.any { it.action == "get_leaves" && it.param("status") == "pending" })
            // Back leaves the tab; a new leaves screen is not filtered again.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            openTab("الإجازات")
            // All the names are back, so the reopened tab is unfiltered.
            compose.waitUntil(20_000) { hasTextNow("زينب كاظم") && hasTextNow("علي محمد") }
        }
    }

    @Test
    fun lectureUploadButtonSendsItsChosenFileThroughThePage() {
        val attendance = File(compose.activity.getExternalFilesDir(null), "Attendance").apply { mkdirs() }
        File(attendance, "1.txt").writeText("المحاضرة 1")
        val lectureFile = File(attendance, "3.txt").apply { writeText("اسم المقرر: البرمجة\nعلي محمد: حاضر") }
        signIn("developer", "dev123")
        // The holder is static, so the test also waits until it holds the WebView of the current
        // activity and not an older one.
        compose.waitUntil(20_000) { hasTextNow("الرئيسية") && WebViewStateHolder.globalWebView?.context == compose.activity }
        val webView = WebViewStateHolder.globalWebView!!
        val http = OkHttpClient()
        // get fetches a URL synchronously and returns its body, and the next line uses it to read
        // the dashboard HTML. That line's regex takes the href of the link whose text is 102: for
        // example, href="x?schedule_id=3">102< gives x?schedule_id=3, which is appended to the
        // current URL.
        fun get(url: String) = http.newCall(Request.Builder().url(url).build()).execute().body!!.string()
        // A lecture's link opens its page, whose URL carries the id the app's script reads.
        webView.loadUrl(shadowOf(webView).lastLoadedUrl + Regex("href=\"([^\"]+)\">102<").find(get(shadowOf(webView).lastLoadedUrl))!!.groupValues[1])
        val page = shadowOf(webView).lastLoadedUrl
        assertTrue(get(page).contains("رفع ملف نصي"))
        // The non-null assertion fails if the lecture link has no schedule_id.
        val scheduleId = Uri.parse(page).getQueryParameter("schedule_id")!!
        (shadowOf(webView).getJavascriptInterface("AndroidInterface") as WebAppInterface).openDownloadsView(scheduleId)
        // Calling openDownloadsView directly on the registered interface does what the page's
        // script would do, and it opens the attendance-files screen.
        waitForText("ملفات الحضور")
        // The lecture's own file comes first.
        compose.onAllNodesWithText("بايت", substring = true)[0].performClick()
        compose.waitUntil(20_000) { !hasTextNow("ملفات الحضور") }
        // The app hands the chosen text to the page as one receiveAttendanceFile call.
        // JSONObject.quote escapes the newline, so the call stays valid JavaScript.
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertEquals("receiveAttendanceFile(${JSONObject.quote(lectureFile.readText())})", js)
        // The page's upload, as its receiveAttendanceFile sends the text it was given.
        val text = JSONArray("[" + js.substringAfter('(').dropLast(1) + "]").getString(0)
        http.newCall(Request.Builder().url(server.url("dashboard/upload"))
            .post(FormBody.Builder().add("schedule_id", scheduleId).add("content", text).build()).build()).execute().close()
        // Reads the stored content under key "3" while holding the server's lock, and checks that
        // the whole file survived the trip through JavaScript and the form post.
        assertEquals(lectureFile.readText(), synchronized(server) { server.obj("dashboard_files").str("3") })
    }

    override fun prepareServer(testName: String) {
        // prepareServer sees every test's name, and only this one gets the maintenance entry for
        // the sessions page.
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
        // With the entry removed, the retry button's reload no longer shows the maintenance
        // message.
        server.obj("maintenance").remove("sessions")
        compose.onNodeWithText("إعادة المحاولة").performClick()
        compose.waitUntil(20_000) { !hasTextNow("نعمل على تحسين الصفحة") }
    }
}
