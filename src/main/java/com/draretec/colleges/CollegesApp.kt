/*
 * Builds the app's root Compose UI: it locks the screen to portrait, applies the theme, and hosts
 * a navigation graph that goes from a splash screen to either login or the main screen depending
 * on the login state. Alongside navigation, two one-time launch effects run. One asks the injected
 * update manager for the latest release and decides whether to show an update dialog, and whether
 * that dialog is mandatory. The other reads notification extras from the hosting activity's intent
 * and feeds a filter into the main screen. The dialog flags and the filter are remembered Compose
 * state, so changing them triggers recomposition.
 */
package com.draretec.colleges

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.draretec.colleges.data.api.LatestVersionInfo
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.ui.components.UpdateDialog
import com.draretec.colleges.ui.screens.login.LoginScreen
import com.draretec.colleges.ui.screens.main.MainScreen
import com.draretec.colleges.ui.screens.splash.SplashScreen
import com.draretec.colleges.ui.screens.splash.UpdateManagerEntryPoint
import com.draretec.colleges.ui.theme.CollegesTheme
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.draretec.colleges.utils.LockScreenOrientation
import dagger.hilt.android.EntryPointAccessors

/**
 * Root composable. initialNavigationTarget is forwarded unchanged to MainScreen. initialFilter
 * seeds the notification filter and also serves as its fallback.
 */
@Composable
fun CollegesApp(
    modifier: Modifier = Modifier,
    authViewModel: AuthViewModel = hiltViewModel(),
    initialNavigationTarget: String? = null,
    initialFilter: String? = null
) {
    LockScreenOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

    CollegesTheme {
        Surface(
            modifier = modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                val navController = rememberNavController()
                val isLoggedIn by authViewModel.isLoggedIn.collectAsState()
                val context = LocalContext.current
                val preferencesManager = PreferencesManager(context)

                // استخراج الفلتر من بيانات الإشعار إذا كان موجوداً
                var notificationFilter by remember { mutableStateOf(initialFilter) }

                // Update Manager (Hilt Entry Point)
                val updateManager = remember {
                    // EntryPointAccessors.fromApplication needs the application context. Wrapping
                    // the lookup in remember keeps the same manager instance across
                    // recompositions.
                    val appContext = context.applicationContext
                    EntryPointAccessors
                        .fromApplication(appContext, UpdateManagerEntryPoint::class.java)
                        .updateManager()
                }
                val updateState by updateManager.updateState.collectAsState()
                val downloadProgress by updateManager.downloadProgress.collectAsState()

                var showUpdateDialog by remember { mutableStateOf(false) }
                var pendingVersionInfo by remember { mutableStateOf<LatestVersionInfo?>(null) }
                var isUpdateRequired by remember { mutableStateOf(false) }

                // Check for updates on app launch
                LaunchedEffect(Unit) {
                    // A failed Result is ignored without any log or dialog. Only a success that
                    // carries non-null version info is compared against the installed build.
                    val result = updateManager.checkForUpdate()
                    if (result.isSuccess) {
                        val versionInfo = result.getOrNull()
                        if (versionInfo != null) {
                            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                            // On Tiramisu and later, the installed code comes from longVersionCode
                            // narrowed to Int. On older versions, the deprecated versionCode field
                            // is used.
                            val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                packageInfo.longVersionCode.toInt()
                            } else {
                                packageInfo.versionCode
                            }
                            // An update is offered only when the remote code is strictly greater.
                            // For example, remote 12 against installed 10 shows the dialog, while
                            // 10 against 10 goes to the else branch and only logs.
                            if (versionInfo.version_code > currentVersionCode) {
                                Log.d("CollegesApp", "✅ [UPDATE] يوجد تحديث متاح: ${versionInfo.version_name} (code: ${versionInfo.version_code})")
                                Log.d("CollegesApp", "🔍 [UPDATE] is_required من API: ${versionInfo.is_required}")
                                Log.d("CollegesApp", "🔍 [UPDATE] min_supported_version: ${versionInfo.min_supported_version}")

                                pendingVersionInfo = versionInfo
                                // The update is mandatory if the server flags it, or if the
                                // installed code is below min_supported_version. For example,
                                // installed 10 with a minimum of 11 and is_required false still
                                // gives true. A null minimum means only the flag counts.
                                isUpdateRequired = versionInfo.is_required || (versionInfo.min_supported_version != null && currentVersionCode < versionInfo.min_supported_version!!)
                                Log.d("CollegesApp", "🔍 [UPDATE] isUpdateRequired (محسوب): $isUpdateRequired")

                                // This is set last so the dialog first composes with
                                // pendingVersionInfo and isUpdateRequired already assigned.
                                showUpdateDialog = true
                            } else {
                                Log.d("CollegesApp", "✅ [UPDATE] التطبيق محدث (الإصدار المتاح ليس أكبر من الحالي: ${versionInfo.version_code} <= $currentVersionCode)")
                            }
                        } else {
                            Log.d("CollegesApp", "✅ [UPDATE] التطبيق محدث (لا يوجد تحديث متاح)")
                        }
                    }
                }

                // مراقبة حالة التحديث
                LaunchedEffect(updateState) {
                    // The effect restarts on every new updateState value and only logs it. Nothing
                    // in this composable reacts to the state otherwise.
                    Log.d("CollegesApp", "حالة التحديث: $updateState")
                }

                // التحقق من بيانات الإشعار عند بدء التطبيق
                val activity = context as? ComponentActivity
                // Runs once per composition entry. If the context is not a ComponentActivity, or
                // it has no intent, nothing changes.
                LaunchedEffect(Unit) {
                    activity?.intent?.let { intent ->
                        val navigateTo = intent.getStringExtra("navigate_to")
                        val filter = intent.getStringExtra("filter")

                        // Both extras must be present. The navigate_to value is only checked for
                        // presence, and only the filter is stored.
                        if (navigateTo != null && filter != null) {
                            notificationFilter = filter
                        }
                    }
                }

                // Splash is the start destination. Each transition below pops its source screen
                // inclusively, so pressing back never returns to splash, and login and main
                // replace each other rather than stacking.
                NavHost(
                    navController = navController,
                    startDestination = "splash"
                ) {
                    // Splash Screen
                    composable("splash") {
                        // isLoggedIn is read when the splash callback fires, not when the graph is
                        // built. So the latest collected login state decides between main and
                        // login.
                        SplashScreen(
                            onLoadingComplete = {
                                if (isLoggedIn) {
                                    navController.navigate("main") {
                                        popUpTo("splash") { inclusive = true }
                                    }
                                } else {
                                    navController.navigate("login") {
                                        popUpTo("splash") { inclusive = true }
                                    }
                                }
                            }
                        )
                    }

                    // Login Screen
                    composable("login") {
                        LoginScreen(
                            onNavigateHome = {
                                navController.navigate("main") {
                                    popUpTo("login") { inclusive = true }
                                }
                            }
                        )
                    }

                    // Main App with Notifications Integration
                    composable("main") {
                        // دمج الفلتر من data intent أو من initialFilter
                        val effectiveFilter = notificationFilter ?: initialFilter

                        // The filter passed in is notificationFilter, which starts as
                        // initialFilter and may be replaced by the intent extra. It falls back to
                        // initialFilter only while notificationFilter is still null.
                        MainScreen(
                            onLogout = {
                                navController.navigate("login") {
                                    popUpTo("main") { inclusive = true }
                                    // MainScreen also calls onLogout when isLoggedIn turns false
                                    // (after the logout button's own call): one login screen only.
                                    launchSingleTop = true
                                }
                            },
                            preferencesManager = preferencesManager,
                            initialFilter = effectiveFilter, // تمرير الفلتر من بيانات الإشعار
                            initialNavigationTarget = initialNavigationTarget
                        )
                    }
                }

                // Update Dialog
                pendingVersionInfo?.let { versionInfo ->
                    if (showUpdateDialog) {
                        // The dialog shows only while pendingVersionInfo is non-null and
                        // showUpdateDialog is true. Clearing either one hides it.
                        UpdateDialog(
                            versionInfo = versionInfo,
                            isRequired = isUpdateRequired,
                            onUpdateNow = {
                                Log.d("CollegesApp", "تم الضغط على الانتقال للموقع للتحديث")
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://updates.example"))
                                try {
                                    // This opens the update page with an ACTION_VIEW intent. If
                                    // starting the activity throws, for example because no app can
                                    // handle the link, the error is logged and the dialog stays
                                    // open. The dialog also stays open after a successful launch,
                                    // since this callback changes no state.
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    Log.e("CollegesApp", "خطأ في فتح الموقع: ${e.message}")
                                }
                            },
                            onUpdateLater = {
                                if (!isUpdateRequired) {
                                    // A mandatory update ignores "later", so the dialog remains
                                    // until the user leaves the app. For optional updates, both
                                    // flags are cleared, and the dialog does not come back in this
                                    // composition because the launch check does not run again.
                                    showUpdateDialog = false
                                    pendingVersionInfo = null
                                }
                            }
                        )
                    }
                }

            }
        }
    }
}
