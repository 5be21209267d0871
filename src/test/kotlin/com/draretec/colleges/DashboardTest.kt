package com.draretec.colleges

import android.webkit.WebView
import com.draretec.colleges.ui.screens.dashboard.WebViewStateHolder
import org.junit.Assert.assertEquals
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
}
