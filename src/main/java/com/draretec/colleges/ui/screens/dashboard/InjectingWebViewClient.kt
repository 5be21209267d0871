/*
 * Drives the dashboard WebView's loading state and adapts each finished page to the app. A page
 * start raises the shared loading flag, zeroes progress and stores the URL in lastPageStartedUrl.
 * A finish records the URL globally and clears loading only for the dashboard URL itself. After
 * every finish a script runs in the page: it blocks file-input clicks, sends clicks on upload
 * buttons to AndroidInterface.openDownloadsView, and reports changes to the body's background to
 * AndroidInterface.onBackgroundColorChanged. The loading states are shared with
 * ProgressChromeClient, which also clears loading when progress reaches 100.
 */
package com.draretec.colleges.ui.screens.dashboard

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class InjectingWebViewClient(
    private val isLoadingPage: MutableState<Boolean>,
    private val loadingProgress: MutableState<Float>,
    private val lastPageStartedUrl: MutableState<String?>,
    private val dashboardUrl: State<String>
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        isLoadingPage.value = true
        loadingProgress.value = 0f
        // Stored on every start, redirects and subpages included, so it holds the latest
        // navigation, which may differ from dashboardUrl.
        lastPageStartedUrl.value = url
        println("🔄 DashboardScreen: بدء تحميل الصفحة - url='$url'")
    }

    /**
     * The script runs after every finished page. Buttons, links and button inputs are matched by
     * whether their text or value contains one of three labels. For a matched button, the schedule
     * id comes first from the query string's schedule_id and then from any hidden input whose name
     * or id is schedule_id, with the last match winning. If neither yields one, an empty string is
     * sent, which WebAppInterface turns into null. The empty trailing lambda ignores the script's
     * result.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Recorded for every finished page, not only the dashboard, so it holds whichever URL
        // finished last.
        WebViewStateHolder.globalLoadedUrl = url

        // Hide loading when page is fully loaded
        if (url == dashboardUrl.value) {
            // The check is exact string equality, so a finish on a URL that differs from
            // dashboardUrl even by a trailing slash leaves the flag set. ProgressChromeClient
            // clears it once progress reaches 100.
            isLoadingPage.value = false
            loadingProgress.value = 1f
        }

        println("🎯 DashboardScreen: صفحة محملة وحفظها في الكاش - url='$url'")
        // Route the page's upload buttons to the app's downloads view
        view?.evaluateJavascript(
            """
    (function() {
        // Prevent default file input behavior
        var fileInputs = document.querySelectorAll('input[type="file"]');
        fileInputs.forEach(function(input) {
            input.addEventListener('click', function(e) {
                e.preventDefault();
                return false;
            });
        });
        
        // Handle upload text file buttons
        var uploadButtons = document.querySelectorAll('button, a, input[type="button"], input[type="submit"]');
        uploadButtons.forEach(function(button) {
            var buttonText = button.textContent || button.value || '';
            if (buttonText.includes('رفع ملف نصي') || 
                buttonText.includes('upload text file') || 
                buttonText.includes('اختر ملف')) {
                button.addEventListener('click', function(e) {
                    e.preventDefault();
                    
                    // Extract schedule_id from the page or button context
                    var scheduleId = null;
                    var urlParams = new URLSearchParams(window.location.search);
                    scheduleId = urlParams.get('schedule_id');
                    
                    if (!scheduleId) {
                        // Try to find schedule_id in the page content or form
                        var hiddenInputs = document.querySelectorAll('input[type="hidden"]');
                        hiddenInputs.forEach(function(input) {
                            if (input.name === 'schedule_id' || input.id === 'schedule_id') {
                                scheduleId = input.value;
                            }
                        });
                    }
                    
                    // Send message to Android
                    if (window.AndroidInterface) {
                        window.AndroidInterface.openDownloadsView(scheduleId || '');
                    }
                    
                    return false;
                });
            }
        });
        
        // Enable camera permissions for WebView
        if (navigator.mediaDevices && navigator.mediaDevices.getUserMedia) {
            console.log('📷 WebView: تم تفعيل واجهة الكاميرا');
        } else {
            console.log('❌ WebView: واجهة الكاميرا غير متاحة');
        }
        
        // Monitor background color changes
        var observer = new MutationObserver(function(mutations) {
            mutations.forEach(function(mutation) {
                if (mutation.type === 'attributes' && (mutation.attributeName === 'style' || mutation.attributeName === 'class')) {
                    var backgroundColor = window.getComputedStyle(document.body).backgroundColor;
                    if (window.AndroidInterface) {
                        window.AndroidInterface.onBackgroundColorChanged(backgroundColor);
                    }
                }
            });
        });
        
        observer.observe(document.body, {
            attributes: true,
            attributeFilter: ['style', 'class']
        });
    })();
""".trimIndent()
        ) {}
    }

    /**
     * Returning false keeps every navigation, links to other hosts included, inside this WebView
     * instead of handing it to another app.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Let WebView handle the request
        return false
    }
}
