package com.draretec.colleges.ui.screens.dashboard

import android.webkit.JavascriptInterface

// WebAppInterface for communication between JavaScript and Kotlin
class WebAppInterface(
    private val onDownloadsRequest: (String?) -> Unit
) {
    @JavascriptInterface
    fun openDownloadsView(scheduleId: String) {
        println("📁 WebAppInterface: استقبال طلب فتح التحميلات - scheduleId: $scheduleId")
        WebViewStateHolder.globalOnDownloadsRequest?.invoke(if (scheduleId.isBlank()) null else scheduleId)
    }

    @JavascriptInterface
    fun onBackgroundColorChanged(backgroundColor: String) {
        // Background color changes reported by the page are ignored
    }
}
