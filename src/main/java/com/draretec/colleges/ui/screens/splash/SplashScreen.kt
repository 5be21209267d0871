/*
 * Shows a timed splash screen that fades and scales in a logo and titles, fills a progress bar
 * through five fixed steps, and then calls onLoadingComplete. Two LaunchedEffect coroutines drive
 * plain state variables. The first walks the timeline and the loading steps. The second waits for
 * logoScale to reach 1 and then pulses it. animateFloatAsState turns each target into a smoothed
 * value that the layout reads, so the coroutines only set targets. The layout is forced
 * right-to-left, coloured from the MaterialTheme scheme, and shows the app's versionName, read
 * once from PackageManager.
 */
package com.draretec.colleges.ui.screens.splash

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * onLoadingComplete is called from the first effect's coroutine, about 6.4 seconds after first
 * composition on the normal path. If the screen leaves composition earlier, both effects are
 * cancelled and the callback is never reached.
 */
@Composable
fun SplashScreen(
    onLoadingComplete: () -> Unit
) {
    // حالات الرسوم المتحركة
    var logoScale by remember { mutableStateOf(0.8f) }
    // The layout reads showProgressBar and loadingText directly. The other vars here, and
    // logoScale above, are only targets that reach the screen through animateFloatAsState.
    var logoOpacity by remember { mutableStateOf(0f) }
    var loadingProgress by remember { mutableStateOf(0f) }
    // Gates the AnimatedVisibility holding the bar and the step text; it turns true at about 600
    // ms and nothing sets it back to false.
    var showProgressBar by remember { mutableStateOf(false) }
    // Shown under the bar from about 600 ms, when the bar appears, until the first step replaces
    // it at about 900 ms.
    var loadingText by remember { mutableStateOf("جاري التحميل...") }
    var universityOpacity by remember { mutableStateOf(0f) }

    // مؤقت رسوم متحركة واقتراب العناصر
    LaunchedEffect(key1 = Unit) {
        // Normal-path timeline in ms from launch: logo targets at 0, welcome line at 300, progress
        // bar at 600, steps at 900, 1400, 2100, 3000 and 4100, and the callback at 6400.
        try {
            // إظهار الشعار أولاً
            logoScale = 1.0f
            logoOpacity = 1.0f
            // Setting logoScale to 1 above is also what releases the pulse effect's snapshotFlow
            // wait.
            delay(300)

            // إظهار النص الترحيبي تحت الشعار
            universityOpacity = 1.0f
            delay(300)

            showProgressBar = true

            // محاكاة التحميل
            val loadingSteps = listOf(
                0.2f to "تحميل البيانات الأساسية...",
                0.4f to "تحضير واجهة المستخدم...",
                0.6f to "تحميل قوائم الطلاب...",
                0.8f to "إعداد بيانات التصدير...",
                1.0f to "اكتمل التحميل!"
            )

            // Each step has its own try, so an exception in one step is logged and the next step
            // still runs. Only a failure in the final step reaches the outer fallback.
            loadingSteps.forEachIndexed { index, (progress, text) ->
                try {
                    // The wait grows by 200 ms per step, so index 0 waits 300 and index 4 waits
                    // 300 + 800 = 1100. The five steps therefore take 3500 ms after the bar
                    // appears.
                    delay(300L + (index * 200L))
                    loadingProgress = progress
                    loadingText = text

                    // بعد انتهاء جميع الخطوات، أبلغ باكتمال التحميل
                    if (progress >= 1.0f) {
                        // Only the step with progress 1.0 gets here; it holds the full bar and its
                        // final text for 2.3 s before handing control back.
                        delay(2300L)
                        onLoadingComplete()
                    }
                } catch (e: Exception) {
                    // Cancellation must propagate so the coroutine stops when the screen leaves
                    // composition. An error on the final step is rethrown because that step owns
                    // the callback; if it were swallowed here, onLoadingComplete would never run.
                    if (e is CancellationException || progress >= 1.0f) throw e
                    // تسجيل أخطاء خطوات التحميل والمتابعة
                    Log.e("SplashScreen", "خطأ في خطوة التحميل $index", e)
                }
            }

        } catch (e: Exception) {
            // Rethrowing cancellation keeps the fallback below from calling onLoadingComplete
            // after the screen has been disposed.
            if (e is CancellationException) throw e
            Log.e("SplashScreen", "خطأ في تهيئة SplashScreen", e)
            // في حالة الخطأ، أكمل بعد فترة قصيرة
            delay(1000)
            // Fallback path: any other failure still ends the splash, one second after the error
            // is logged.
            onLoadingComplete()
        }
    }

    // رسوم متحركة للنبض
    LaunchedEffect(key1 = Unit) {
        // logoScale starts at 0.8 and the intro effect sets it to 1.0. This effect runs once,
        // waits until the scale is at least 1, and then keeps pulsing.
        snapshotFlow { logoScale }.first { it >= 1f }
        if (logoScale >= 1f) {
            delay(1500)
            // Runs until the effect is cancelled when SplashScreen leaves composition. Each
            // half-cycle lasts 1500 ms while the scale tween takes 1000 ms, so each swing between
            // 0.95 and 1.0 settles before the next one starts.
            while (true) {
                logoScale = 0.95f
                delay(1500)
                logoScale = 1.0f
                delay(1500)
            }
        }
    }

    // تحديد رسوم متحركة
    val animatedLogoScale by animateFloatAsState(
        targetValue = logoScale,
        animationSpec = tween(durationMillis = 1000, easing = FastOutSlowInEasing),
        label = "logoScale"
    )

    // Logo opacity also drives the title and the bottom version text, so all three fade in
    // together over one second.
    val animatedLogoOpacity by animateFloatAsState(
        targetValue = logoOpacity,
        animationSpec = tween(durationMillis = 1000, easing = FastOutSlowInEasing),
        label = "logoOpacity"
    )

    // The welcome line starts fading at 300 ms with an 800 ms tween, so it is fully visible at
    // about 1100 ms, shortly after the logo finishes at 1000 ms.
    val animatedUniversityOpacity by animateFloatAsState(
        targetValue = universityOpacity,
        animationSpec = tween(durationMillis = 800, easing = FastOutSlowInEasing),
        label = "universityOpacity"
    )

    // The 300 ms tween is no longer than the shortest gap between steps (300 ms), so the bar
    // reaches each step's value before the next target is set.
    val animatedLoadingProgress by animateFloatAsState(
        targetValue = loadingProgress,
        animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing),
        label = "loadingProgress"
    )

    // خلفية متدرجة باستخدام ألوان الثيم
    val scheme = MaterialTheme.colorScheme
    // The gradient runs from the background colour to a half-transparent surfaceVariant, so it
    // follows whichever colour scheme is active.
    val gradientColors = listOf(
        scheme.background,
        scheme.surfaceVariant.copy(alpha = 0.5f)
    )

    // Captured so the remember block below can reach PackageManager.
    val context = LocalContext.current
    // Computed once while the screen stays in composition. Any exception from the lookup, such as
    // a missing package, yields the fixed text 1.0.
    val appVersion = remember {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            "1.0"
        }
    }

    // فرض اتجاه RTL لهذه الشاشة
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The gradient end is fixed at 1000 px on each axis. On larger screens, the area past that
        // point is filled with the end colour.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.linearGradient(
                        colors = gradientColors,
                        start = Offset(0f, 0f),
                        end = Offset(1000f, 1000f)
                    )
                )
        ) {
            // محتوى الشاشة
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // تنظيم الشاشة بنظام العمودي
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // هامش علوي
                    Spacer(modifier = Modifier.height(80.dp))

                    // محتوى اللوجو وتفاصيل الجامعة
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // الشعار
                        Image(
                            painter = painterResource(id = R.drawable.almaaqal),
                            contentDescription = "شعار التطبيق",
                            modifier = Modifier
                                .size(120.dp)
                                .scale(animatedLogoScale)
                                .alpha(animatedLogoOpacity)
                                .shadow(
                                    elevation = 10.dp,
                                    shape = CircleShape,
                                    spotColor = Color.Black.copy(alpha = 0.1f)
                                ),
                            contentScale = ContentScale.Fit
                        )

                        // Fixed gap between the logo and the title block; the title block adds its
                        // own 8 dp spacing between its two lines.
                        Spacer(modifier = Modifier.height(20.dp))

                        // اسم الجامعة
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Fades with the logo rather than with the welcome line below it,
                            // which has its own opacity and appears 300 ms later.
                            Text(
                                text = "أكاديمية المثال",
                                color = scheme.onBackground,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                modifier = Modifier
                                    .alpha(animatedLogoOpacity)
                                    .fillMaxWidth()
                            )

                            // نص فرعي إضافي
                            Text(
                                text = "مرحباً بك في تطبيق الجامعة",
                                color = scheme.onSurfaceVariant,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                modifier = Modifier
                                    .alpha(animatedUniversityOpacity)
                                    .fillMaxWidth()
                            )
                        }
                    }

                    // هامش في المنتصف
                    Spacer(modifier = Modifier.height(80.dp))

                    // شريط التقدم
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // شريط التقدم
                        AnimatedVisibility(
                            visible = showProgressBar,
                            enter = fadeIn() + scaleIn(),
                            exit = fadeOut() + scaleOut()
                        ) {
                            // Everything inside fades and scales in once showProgressBar turns
                            // true, keeping the bar and its text 15 dp apart.
                            Column(
                                verticalArrangement = Arrangement.spacedBy(15.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The indicator reads the progress lambda whenever it needs the
                                // value, so it follows animatedLoadingProgress as it animates.
                                // scale(1.2f) draws the 200 dp bar about 240 dp wide without
                                // changing the space it takes in layout.
                                LinearProgressIndicator(
                                    progress = { animatedLoadingProgress },
                                    modifier = Modifier
                                        .width(200.dp)
                                        .scale(1.2f),
                                    color = Color(0xFF2196F3),
                                    trackColor = Color.Gray.copy(alpha = 0.2f)
                                )

                                // نص التحميل
                                Text(
                                    text = loadingText,
                                    color = scheme.onSurfaceVariant,
                                    fontSize = 16.sp,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }

                        // محتوى يظهر قبل ظهور شريط التقدم
                        AnimatedVisibility(
                            visible = !showProgressBar,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) { }
                    }

                    // هامش في النهاية
                    Spacer(modifier = Modifier.height(80.dp))

                    // نص الإصدار في الأسفل
                    Text(
                        text = "© 2025 أكاديمية المثال\nالإصدار: $appVersion",
                        color = scheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .alpha(animatedLogoOpacity)
                            .padding(bottom = 30.dp)
                    )
                }
            }
        }
    }
}
