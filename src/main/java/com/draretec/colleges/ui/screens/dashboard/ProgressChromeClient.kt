package com.draretec.colleges.ui.screens.dashboard

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.compose.runtime.MutableState

internal class ProgressChromeClient(
    private val loadingProgress: MutableState<Float>,
    private val isLoadingPage: MutableState<Boolean>
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        loadingProgress.value = newProgress / 100f
        if (newProgress == 100) {
            isLoadingPage.value = false
        }
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        println("🔐 WebView: طلب صلاحية - ${request.resources.joinToString()}")
        request.grant(request.resources)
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
