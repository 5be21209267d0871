/*
 * Tracks a WebView's page loads in two Compose states. A page start raises the loading flag and
 * resets progress to zero. A finish clears the flag, fills progress and records the URL in
 * WebViewStateHolder.
 */
package com.draretec.colleges.ui.screens.dashboard

import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

private class BackgroundWebViewClient(
    private val isLoadingPage: MutableState<Boolean>,
    private val loadingProgress: MutableState<Float>
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        isLoadingPage.value = true
        loadingProgress.value = 0f
        // The background is set transparent on both start and finish, so whatever lies behind the
        // view shows through while the page paints.
        view?.setBackgroundColor(Color.TRANSPARENT)
        println("🔄 DashboardScreen: بدء تحميل الصفحة - url='$url'")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        WebViewStateHolder.globalLoadedUrl = url
        // Hide loading when page is fully loaded
        isLoadingPage.value = false
        loadingProgress.value = 1f
        // Ensure background is transparent
        view?.setBackgroundColor(Color.TRANSPARENT)

        println("🎯 DashboardScreen: إنشاء جديد - صفحة محملة وحفظها - url='$url'")
    }
}
