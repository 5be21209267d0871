package com.draretec.colleges.ui.screens.dashboard

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.ui.viewmodels.DashboardViewModel

/**
 * The dashboard tab: the dashboard_url saved at sign-in in a WebView. The page's upload buttons
 * call AndroidInterface.openDownloadsView(scheduleId), which selects that lecture's files.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel = hiltViewModel(),
    onOpenDownloads: @Composable (scheduleId: String, onDismiss: () -> Unit) -> Unit = { _, _ -> }
) {
    val url by viewModel.dashboardUrl.collectAsState()
    val dashboardUrl = remember { derivedStateOf { url.orEmpty() } }
    val isLoadingPage = remember { mutableStateOf(true) }
    val loadingProgress = remember { mutableStateOf(0f) }
    val lastPageStartedUrl = remember { mutableStateOf<String?>(null) }
    val selectedScheduleId = remember { mutableStateOf("") }
    val showDownloadsDialog = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        viewModel.loadDashboardUrl()
        val onSelected = ScheduleSelectedHandler(selectedScheduleId, showDownloadsDialog)
        WebViewStateHolder.globalOnDownloadsRequest = { scheduleId -> onSelected(scheduleId.orEmpty()) }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        if (url == null) {
            Text("لا يوجد رابط للوحة التحكم", modifier = Modifier.align(Alignment.Center))
        } else {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = InjectingWebViewClient(isLoadingPage, loadingProgress, lastPageStartedUrl, dashboardUrl)
                        webChromeClient = ProgressChromeClient(loadingProgress, isLoadingPage, dashboardUrl)
                        addJavascriptInterface(WebAppInterface { WebViewStateHolder.globalOnDownloadsRequest?.invoke(it) }, "AndroidInterface")
                        WebViewStateHolder.globalWebView = this
                        loadUrl(dashboardUrl.value)
                    }
                }
            )
            if (isLoadingPage.value) {
                LinearProgressIndicator(progress = { loadingProgress.value }, modifier = Modifier.fillMaxWidth())
            }
        }
        if (showDownloadsDialog.value) {
            onOpenDownloads(selectedScheduleId.value) { showDownloadsDialog.value = false }
        }
    }
}
