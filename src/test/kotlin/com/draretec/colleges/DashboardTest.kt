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
