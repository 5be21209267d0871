/*
 * Builds the signed-in shell: it loads the profile, sets up the role's tabs, and hosts each tab's
 * screen in a NavHost driven by a bottom navigation bar. The tab list is first restored from a
 * JSON cache in PreferencesManager, then replaced by TabItem.getTabsForRole and written back to
 * the cache. A notification target and filter can open a tab and pass a one-time filter to the
 * leaves screen. The logged-in flow is watched so that only a true-to-false change calls onLogout.
 * When the saved password is a default one, a dialog that cannot be dismissed asks for a new
 * password.
 */
package com.draretec.colleges.ui.screens.main

import com.draretec.colleges.ui.screens.projects.StudentTeamGradesScreen
import com.draretec.colleges.ui.screens.statistics.StudentStatisticsScreen
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.models.TabItem
import com.draretec.colleges.ui.screens.attendance.StudentQRScannerScreen
import com.draretec.colleges.ui.screens.schedule.ScheduleScreen
import com.draretec.colleges.ui.screens.exams.ExamsTab
import com.draretec.colleges.ui.screens.dashboard.DashboardScreen
import com.draretec.colleges.ui.screens.dashboard.sendAttendanceFileToPage
import com.draretec.colleges.ui.screens.profile.ProfileScreen
import com.draretec.colleges.ui.screens.schedule.AttendanceFilesDialog
import com.draretec.colleges.ui.screens.downloads.DownloadsScreen
import com.draretec.colleges.ui.screens.export_sessions.ExportSessionsScreen
import com.draretec.colleges.ui.screens.leaves.LeavesScreen
import com.draretec.colleges.ui.screens.library.LibraryScreen
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.draretec.colleges.ui.viewmodels.DownloadsViewModel
import com.draretec.colleges.ui.viewmodels.ProfileViewModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.saveable.rememberSaveable
import com.draretec.colleges.ui.screens.sessions.SessionsScreen
import com.draretec.colleges.ui.screens.statistics.StatisticsScreen

/**
 * The signed-in screen: the role's tabs (TabItem.getTabsForRole, cached as JSON in the
 * preferences) in a bottom bar over a NavHost on the tab routes, and the forced change of a
 * default password.
 */
@Composable
fun MainScreen(
    onLogout: () -> Unit,
    preferencesManager: PreferencesManager,
    initialFilter: String? = null,
    initialNavigationTarget: String? = null,
    authViewModel: AuthViewModel = hiltViewModel(),
    profileViewModel: ProfileViewModel = hiltViewModel()
) {
    val coroutineScope = rememberCoroutineScope()
    val navController = rememberNavController()
    val profileState = profileViewModel.profileState.collectAsState()
    val isLoggedIn by authViewModel.isLoggedIn.collectAsState()
    // Starts empty. While it is empty, neither the bottom bar nor the NavHost is composed.
    val availableTabs = remember { mutableStateOf<List<TabItem>>(emptyList()) }
    val showPasswordChange = remember { mutableStateOf(false) }
    // Only a notification that opens the leaves tab filters the leaves list, and once: the first leaves screen drops it.
    var leavesFilter by rememberSaveable { mutableStateOf(initialFilter.takeIf { initialNavigationTarget == "leaves" }) }

    // Keyed on Unit, so this runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        profileViewModel.loadProfile()
        // The cached tabs show at once; the role saved at sign-in then decides them.
        preferencesManager.getAvailableTabs()?.let { json ->
            runCatching { Gson().fromJson<List<Map<String, String>>>(json, MainScreenTabsTypeToken().type) }.getOrNull()
                ?.map { TabItem(it["route"].orEmpty(), it["title"].orEmpty(), TabItem.getIconByName(it["icon"].orEmpty())) }
                ?.let { availableTabs.value = it }
        }
        // Whatever was restored from the cache is then overwritten by the tabs for the saved role.
        val role = preferencesManager.getUserRole()
        val tabs = TabItem.getTabsForRole(role)
        availableTabs.value = tabs
        // Icons are saved by name and mapped back with TabItem.getIconByName on restore. For
        // example, each tab becomes a map with "route", "title" and "icon" keys.
        preferencesManager.saveAvailableTabs(Gson().toJson(tabs.map {
            mapOf("route" to it.route, "title" to it.title, "icon" to TabItem.getIconName(it.icon))
        }))
        val password = preferencesManager.getPassword()
        // The dialog is shown only when a password was saved and the view model reports it as the
        // role's default. A missing saved password never shows it.
        showPasswordChange.value = password != null && authViewModel.isDefaultPassword(password, role)
    }
    // Remembers the previous login value. Starting while logged out therefore never calls
    // onLogout; only a change from true to false does.
    var wasLoggedIn by remember { mutableStateOf(isLoggedIn) }
    LaunchedEffect(isLoggedIn) {
        if (wasLoggedIn && !isLoggedIn) onLogout()
        wasLoggedIn = isLoggedIn
    }

    val tabs = availableTabs.value
    // A notification's target opens its tab, as the bottom bar would, when the role has it.
    LaunchedEffect(tabs) {
        // The effect reruns when the list changes from cached tabs to role tabs, so the same
        // navigation can happen twice. launchSingleTop stops it from stacking a second copy of the
        // tab.
        tabs.firstOrNull { it.route == initialNavigationTarget }?.let { tab ->
            navController.navigate(tab.route) { popUpTo(tabs.first().route) { saveState = true }; launchSingleTop = true }
        }
    }
    Scaffold(
        bottomBar = {
            if (tabs.isNotEmpty()) {
                // Read inside the bar, so only the bar recomposes when the destination changes.
                val current = navController.currentBackStackEntryAsState().value?.destination?.route
                NavigationBar {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = current == tab.route,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Popping to the first tab with saveState keeps the back stack
                                    // at the start tab plus at most one other tab, and keeps each
                                    // tab's state.
                                    popUpTo(tabs.first().route) { saveState = true }
                                    launchSingleTop = true
                                    // Together with saveState above, this lets a tab come back
                                    // with its own stack and scroll state when it is chosen again.
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = tab.title) },
                            label = { Text(tab.title) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            if (tabs.isNotEmpty()) {
                // startDestination needs a real route, which is why the host is only built once
                // tabs exist. Every tab in the list gets its own destination.
                NavHost(navController = navController, startDestination = tabs.first().route) {
                    tabs.forEach { tab ->
                        composable(tab.route) { MainTabContent(tab.route, leavesFilter, { leavesFilter = null }, onLogout, authViewModel, profileViewModel) }
                    }
                }
            }
        }
    }

    if (showPasswordChange.value) {
        // onDismissRequest does nothing, so tapping outside or pressing back cannot close the
        // dialog. Only the two helpers that hold showPasswordChange can close it.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("تغيير كلمة المرور") },
            text = {
                ForcePasswordDialogContent(
                    authViewModel, profileViewModel, coroutineScope, preferencesManager,
                    profileState, showPasswordChange, availableTabs
                )()
            },
            confirmButton = { PasswordChangeButton(coroutineScope, showPasswordChange, profileState, availableTabs)() }
        )
    }
}

/** The screen of one tab route. */
@Composable
private fun MainTabContent(route: String, leavesFilter: String?, onLeavesFilterApplied: () -> Unit, onLogout: () -> Unit, authViewModel: AuthViewModel, profileViewModel: ProfileViewModel) {
    // An unknown route shows an empty Box instead of failing.
    when (route) {
        "schedule" -> ScheduleScreen()
        "dashboard" -> {
            // A file chosen for the page's lecture goes to the page, then the dialog closes.
            val downloadsViewModel: DownloadsViewModel = hiltViewModel()
            // This scope belongs to the dashboard tab's composition. If the tab leaves composition
            // before sending finishes, the job is cancelled and onDismiss does not run.
            val scope = rememberCoroutineScope()
            DashboardScreen(onOpenDownloads = { scheduleId, onDismiss ->
                AttendanceFilesDialog(onDismiss, scheduleId) { file -> scope.launch(Dispatchers.Main) { sendAttendanceFileToPage(downloadsViewModel, file); onDismiss() } }
            })
        }
        "sessions" -> {
            // The sessions tab's statistics action shows StatisticsScreen (its own ViewModel); back returns.
            var showStatistics by rememberSaveable { mutableStateOf(false) }
            // rememberSaveable keeps the flag through configuration changes. The BackHandler is
            // only composed while statistics are shown, so back returns to sessions instead of
            // leaving the tab.
            if (showStatistics) {
                BackHandler { showStatistics = false }
                // The key gives this ViewModel its own instance in the current back stack entry's
                // store, separate from an unkeyed one of the same type.
                StatisticsScreen(viewModel = hiltViewModel(key = "statistics"))
            } else {
                SessionsScreen(onOpenStatistics = { showStatistics = true })
            }
        }
        "projects" -> StudentTeamGradesScreen()
        "student_statistics" -> StudentStatisticsScreen()
        "student_scanner" -> StudentQRScannerScreen()
        "profile" -> ProfileScreen(onLogout = onLogout, viewModel = profileViewModel, authViewModel = authViewModel)
        "exams" -> ExamsTab()
        "leaves" -> LeavesScreen(leavesFilter, onLeavesFilterApplied)
        "library" -> LibraryScreen()
        "downloads" -> DownloadsScreen()
        "export_sessions" -> ExportSessionsScreen()
        else -> Box(modifier = Modifier.fillMaxSize())
    }
}
