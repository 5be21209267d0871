package com.draretec.colleges.ui.screens.dashboard

import android.webkit.WebView

// متغير عالمي لحفظ URL المحمل
object WebViewStateHolder {
    var globalLoadedUrl: String? = null

    // متغير عالمي لفتح نافذة التحميلات من أي مكان
    var globalOnDownloadsRequest: ((String?) -> Unit)? = null

    // متغير عالمي للـ WebView
    var globalWebView: WebView? = null

    var globalWebViewInitialized = false

}
