/*
 * MainActivity hosts the Compose UI and keeps the app running only when it fills the screen and
 * carries an expected signing certificate. onCreate first checks the signing certificate digests.
 * It then starts a 500 ms polling loop, asks for notification permission, schedules leave sync and
 * sets the content with the navigate_to and filter extras. Window checks come from polling,
 * resume, configuration change, multi-window and focus-loss callbacks, and all of them share
 * maxSeenWidth and maxSeenHeight. Any detected shrink goes to handleMultiWindowMode, which
 * finishes the activity.
 */
package com.draretec.colleges

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.draretec.colleges.data.manager.SyncLeavesWorker
import com.draretec.colleges.ui.theme.CollegesTheme
import com.draretec.colleges.utils.WindowFocusObserver
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    private val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )

    /**
     * Launchers are created as field initializers because registerForActivityResult has to run
     * before the activity reaches STARTED. This callback only logs each permission's grant state
     * and takes no further action.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.all { it.value }) {
            println("✅ MainActivity: تم منح جميع الصلاحيات المطلوبة")
        } else {
            println("❌ MainActivity: تم رفض بعض الصلاحيات")
            permissions.forEach { (permission, isGranted) ->
                println("📋 MainActivity: $permission = $isGranted")
            }
        }
    }

    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            println("✅ MainActivity: تم منح صلاحية الإشعارات")
        } else {
            println("❌ MainActivity: تم رفض صلاحية الإشعارات")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Signature verification runs before anything else starts, so a mismatch exits the process
        // before the polling loop, the worker or the UI exist.
        super.onCreate(savedInstanceState)
        
        // التحقق من التوقيع (للحماية من النسخ غير الأصلية)
        verifySignature()

        // بدء المراقبة النشطة لحجم النافذة
        lifecycleScope.launch {
            // The loop runs until lifecycleScope is cancelled when the activity is destroyed.
            // delay suspends rather than blocks, so checkWindowSize runs on the main thread about
            // every 500 ms.
            while (true) {
                checkWindowSize()
                kotlinx.coroutines.delay(500)
            }
        }

        // طلب صلاحية الإشعارات لأندرويد 13+
        requestNotificationPermission()
        
        // جدولة مزامنة الإجازات المعلقة
        SyncLeavesWorker.schedule(this)
        
        // أيقونات شريط الحالة داكنة
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = true
        
        // استخراج navigation target من Intent
        val navigateToTarget = intent.getStringExtra("navigate_to")
        // These extras are read only here. After onNewIntent, setIntent changes what intent
        // returns, but CollegesApp keeps the values captured at creation.
        val filterType = intent.getStringExtra("filter")
        
        enableEdgeToEdge()
        setContent {
            CollegesTheme {
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    CollegesApp(
                        modifier = Modifier.fillMaxSize()
                        , initialNavigationTarget = navigateToTarget
                        , initialFilter = filterType
                    )
                }
            }
        }
    }

    /**
     * Replacing the stored intent makes later reads of intent see the newest extras. It does not
     * rebuild the content.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // تحديث الـ Intent عند استقبال Intent جديد
        setIntent(intent)
    }

    /**
     * Asks only for the camera and microphone permissions not yet granted. If all are granted,
     * nothing is launched.
     */
    private fun requestPermissions() {
        val missingPermissions = requiredPermissions.filter { permission ->
            ContextCompat.checkSelfPermission(
                this,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        }

        if (missingPermissions.isNotEmpty()) {
            println("🔐 MainActivity: طلب الصلاحيات: ${missingPermissions.joinToString()}")
            permissionLauncher.launch(missingPermissions.toTypedArray())
        } else {
            println("✅ MainActivity: جميع الصلاحيات متوفرة بالفعل")
        }
    }

    /**
     * Below API 33 the notification permission needs no runtime request, so only 33 and above
     * check and launch the dialog.
     */
    private fun requestNotificationPermission() {
        // صلاحيات الإشعارات مطلوبة فقط لأندرويد 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    println("✅ MainActivity: صلاحية الإشعارات متوفرة بالفعل")
                }
                else -> {
                    println("🔔 MainActivity: طلب صلاحية الإشعارات")
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        } else {
            println("ℹ️ MainActivity: صلاحية الإشعارات غير مطلوبة في هذا الإصدار من Android")
        }
    }

    override fun onResume() {
        super.onResume()
        checkMultiWindowMode()
        checkWindowSize()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        checkMultiWindowMode()
        checkWindowSize()
    }

    /**
     * These hold the largest real width and height seen by this activity instance. They only grow,
     * act as the fullscreen reference, and reset only when the activity is recreated.
     */
    private var maxSeenHeight = 0
    private var maxSeenWidth = 0

    /**
     * تتحقق هذه الدالة من أبعاد الشاشة مقارنة بأبعاد العرض الكامل (Decor View).
     * تكشف عن الوضع العائم (Floating Window).
     */
    private fun checkWindowSize() {
        val metrics = DisplayMetrics()
        // On API 30 and above, currentWindowMetrics gives this window's bounds. Older versions
        // read the real display size through getRealMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
             val w = windowManager.currentWindowMetrics
             metrics.widthPixels = w.bounds.width()
             metrics.heightPixels = w.bounds.height()
        } else {
             windowManager.defaultDisplay.getRealMetrics(metrics)
        }
        
        val realWidth = metrics.widthPixels
        val realHeight = metrics.heightPixels
        
        // تحديث أقصى ارتفاع شوهد (لاعتباره الشاشة الكاملة)
        if (realHeight > maxSeenHeight) maxSeenHeight = realHeight
        if (realWidth > maxSeenWidth) maxSeenWidth = realWidth

        // The decor view measures 0 until its first layout, for example when the polling loop
        // first runs during onCreate.
        val viewWidth = window.decorView.width
        val viewHeight = window.decorView.height
        
        // إذا كانت الأبعاد صفر (لم ترسم بعد)، نتجاهل الفحص
        if (viewWidth == 0 || viewHeight == 0) return

        // حالة 1: حجم الشاشة تقلص عن أقصى ما رأيناه (أقل بـ 10%)
        val isShrunkHeight = realHeight < maxSeenHeight * 0.90
        
        // حالة 2: حجم النافذة أصبح صغيراً جداً نسبة لأقصى حجم شوهد
        // مثلاً لو عرض النافذة أقل من 90% من أقصى عرض
        val isSmallWindowWidth = viewWidth < maxSeenWidth * 0.90 
        
        // ارتفاع أقل من 85% من أقصى ارتفاع
        val isSmallWindowHeight = viewHeight < maxSeenHeight * 0.85

        // إذا تحقق أي شرط يدل على عدم ملء الشاشة
        if (isShrunkHeight || isSmallWindowWidth || isSmallWindowHeight) {
             // Example: with a maximum of 1080x2400, the thresholds are 2160 for real height, 972
             // for view width and 2040 for view height. A 1080x1200 window then flags both shrink
             // and small height, while its width passes.
             println("⛔ MainActivity: Detected Floating! (Shrink: $isShrunkHeight, Small: ${isSmallWindowWidth || isSmallWindowHeight}) - View:${viewWidth} x ${viewHeight} vs Max:${maxSeenWidth} x ${maxSeenHeight}")
             handleMultiWindowMode()
        }
    }

    /**
     * Entering multi-window blocks at once. The size check also runs on leaving, where the stored
     * maximums can still flag a smaller window.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        if (isInMultiWindowMode) {
            handleMultiWindowMode()
        }
        // فحص إضافي
        checkWindowSize()
    }

    /**
     * Called on resume and on configuration change, this relies on the system's multi-window flag,
     * alongside the size heuristic in checkWindowSize.
     */
    private fun checkMultiWindowMode() {
         if (isInMultiWindowMode) {
               handleMultiWindowMode()
          }
    }
    
    /**
     * finish closes only this activity and leaves the process running, unlike the signature path.
     * The polling loop can call this again before the activity is destroyed.
     */
    private fun handleMultiWindowMode() {
         println("⛔ MainActivity: Block Triggered! Finishing Application.")
        
        // حظر فوري
        android.widget.Toast.makeText(
             this,
              "عذراً، يجب استخدام التطبيق في وضع ملء الشاشة.",
             android.widget.Toast.LENGTH_LONG
         ).show()
        
         // إغلاق التطبيق
         finish()
    }

    /**
     * تراقب هذه الدالة تغييرات التركيز لاكتشاف النوافذ العائمة بشكل فوري.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // WindowFocusObserver is told about every focus change, gained or lost, before any size
        // check.
        WindowFocusObserver.updateFocus(hasFocus)
        // Losing focus triggers an immediate size check instead of waiting for the next poll.
        if (!hasFocus) {
            println("⚠️ MainActivity: Focus Lost - Checking Window Size...")
            checkWindowSize()
        }
    }

    /**
     * Touch events pass through unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    private fun verifySignature() {
        try {
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageManager.getPackageInfo(
                    packageName,
                    android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(
                    packageName,
                    android.content.pm.PackageManager.GET_SIGNATURES
                )
            }

            // On API 28 and above, apkContentsSigners is used when there are multiple signers.
            // Otherwise signingCertificateHistory is used, which can include rotated past
            // certificates, and each of those must also match.
            val signatures = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // A null signingInfo ends the check without blocking the app.
                val signingInfo = packageInfo.signingInfo ?: return
                if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners
                } else {
                    signingInfo.signingCertificateHistory
                }
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures
            }

            if (signatures != null) {
                val expectedSignatures = listOf(
                    "JN1AVC8W4Yp8/TLMWAeDX2h1tcipL8y+spF2KlzpWXo=",
                    "0N33FPyU/Icw98WUZfX7FY0z6i92IC15DEzEsg+NoBI="
                )
                
                // Each certificate is SHA-256 hashed over its raw bytes and Base64 encoded without
                // line breaks, so the string compares directly with the expected entries. A single
                // mismatch is enough to stop.
                for (signature in signatures) {
                    val md = java.security.MessageDigest.getInstance("SHA-256")
                    md.update(signature.toByteArray())
                    val currentSignature = android.util.Base64.encodeToString(md.digest(), android.util.Base64.NO_WRAP)
                    
                    println("🔑 APP_SIGNATURE: $currentSignature")

                    if (expectedSignatures.isNotEmpty() && currentSignature !in expectedSignatures) {
                        println("⛔ MainActivity: Signature Mismatch! Found: $currentSignature")
                        println("Expected one of: $expectedSignatures")
                        android.widget.Toast.makeText(
                            this,
                            "خطأ أمني: توقيع التطبيق غير صحيح.",
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                        // finish followed by exitProcess(0) ends the whole process at once, so
                        // nothing after verifySignature in onCreate runs.
                        finish()
                        exitProcess(0)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a missing package entry, is only logged, and the activity
            // continues as if verification had passed.
            println("⚠️ MainActivity: Error verifying signature: ${e.message}")
        }
    }
}
