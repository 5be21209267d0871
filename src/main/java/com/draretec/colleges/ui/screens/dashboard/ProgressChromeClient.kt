/*
 * Feeds WebView load progress into shared Compose states and decides browser permission requests
 * by comparing the requester's origin with the dashboard URL. File chooser requests are only
 * logged.
 */
package com.draretec.colleges.ui.screens.dashboard

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ProgressChromeClient(
    private val loadingProgress: MutableState<Float>,
    private val isLoadingPage: MutableState<Boolean>,
    private val dashboardUrl: State<String>
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // WebView reports progress from 0 to 100, which is scaled here to 0f..1f. For example, 45
        // becomes 0.45f.
        loadingProgress.value = newProgress / 100f
        if (newProgress == 100) {
            // Loading is cleared at 100 whatever the URL, which ends loading for pages that
            // InjectingWebViewClient's exact dashboard-URL check leaves set.
            isLoadingPage.value = false
        }
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        println("🔐 WebView: طلب صلاحية - ${request.resources.joinToString()}")
        // Only pages of the dashboard's own site get what they ask for.
        val dashboard = Uri.parse(dashboardUrl.value)
        // Authority covers host, port and user info, so the same host on another port or under
        // another scheme is denied. A request gets either all of its resources or none.
        if (request.origin.scheme == dashboard.scheme && request.origin.authority == dashboard.authority) {
            request.grant(request.resources)
        } else {
            request.deny()
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        println("📁 WebView: طلب اختيار ملف")
        return true
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
        println("❌ WebView: تم رفض طلب الصلاحية")
        super.onPermissionRequestCanceled(request)
    }
}
