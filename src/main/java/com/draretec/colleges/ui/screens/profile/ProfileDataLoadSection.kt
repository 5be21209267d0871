/*
 * Renders the profile's data-load panel. It reads a map of statuses by DataType from
 * DataLoadStatusManager's flow and shows a row for each type, with a reload button for the types
 * that support one. Local flags gate the actions: one loading flag shared by the reload buttons
 * and one logging-out flag for the logout button. The buildings and filters reloads pass callbacks
 * that receive the manager and the loading flag. ProfileActions hands the same view models and
 * logout callback to ProfileDataLoadStatusItem.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.models.StudentViolationData
import com.draretec.colleges.ui.components.CachedProfileImage
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import com.draretec.colleges.ui.viewmodels.StudentViewModel
import com.draretec.colleges.utils.BarcodeGenerator

/**
 * Forwards every argument to ProfileDataLoadStatusItem and composes it as an item in the lazy
 * list.
 */
@Composable
internal fun LazyItemScope.ProfileActions(dataLoadStatusManager: DataLoadStatusManager, scheduleViewModel: ScheduleViewModel,
    studentViewModel: StudentViewModel, authViewModel: AuthViewModel, onLogout: () -> Unit, profileData: ProfileData) =
    with(ProfileDataLoadStatusItem(dataLoadStatusManager, scheduleViewModel, studentViewModel, authViewModel, onLogout, profileData)) { invoke() }

/** What has been loaded for offline work, with reloads and a quick logout (the debug panel). */
@Composable
fun DataLoadStatusSection(dataLoadStatusManager: DataLoadStatusManager, scheduleViewModel: ScheduleViewModel, studentViewModel: StudentViewModel,
    authViewModel: AuthViewModel, onLogout: () -> Unit, userRole: String?) {
    val colorScheme = MaterialTheme.colorScheme
    val statuses by dataLoadStatusManager.statusesFlow.collectAsState()
    // Plain remember, so the panel starts collapsed again after a configuration change.
    var expanded by remember { mutableStateOf(false) }
    // Shared by every reload button, so while the buildings or filters reload is running, all
    // refresh buttons are disabled.
    val isLoading = remember { mutableStateOf(false) }
    val isLoggingOut = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    ProfileCard("حالة تحميل البيانات", Icons.Default.Storage, action = {
        IconButton(onClick = { expanded = !expanded }) { Icon(if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, "تفاصيل التحميل") }
    }) {
        if (expanded) {
            // Only the exact role string "Student" narrows the list to filters. A null role or any
            // other role lists every DataType.
            val types = if (userRole == "Student") listOf(DataType.FILTERS) else DataType.values().toList()
            types.forEach { type ->
                val status = statuses[type]
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // A type with no status entry yet counts as not loaded and shows the error
                    // icon.
                    Icon(if (status?.isLoaded == true) Icons.Default.CheckCircle else Icons.Default.Error, null,
                        tint = if (status?.isLoaded == true) Color(0xFF4CAF50) else colorScheme.error)
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(dataLoadStatusManager.getDataTypeName(type))
                        status?.errorMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = colorScheme.error) }
                    }
                    // Only buildings, filters and students get a reload action; every other type
                    // shows no button. The students reload does not set the shared loading flag,
                    // though its button is still disabled when the flag is set.
                    val reload: (() -> Unit)? = when (type) {
                        DataType.BUILDINGS -> { { isLoading.value = true; scheduleViewModel.loadBuildings(DataLoadStatusRowBuildingsCallback(dataLoadStatusManager, isLoading)) } }
                        DataType.FILTERS -> { { isLoading.value = true; scheduleViewModel.loadFilterOptions(DataLoadStatusRowFiltersCallback(dataLoadStatusManager, isLoading)) } }
                        DataType.STUDENTS -> { { studentViewModel.loadAllStudentsForTeacher() } }
                        else -> null
                    }
                    if (reload != null) IconButton(onClick = reload, enabled = !isLoading.value) { Icon(Icons.Default.Refresh, "إعادة التحميل") }
                }
            }
            // The action receives the logging-out flag, which also disables this button, along
            // with the scope, AuthViewModel and onLogout.
            Button(onClick = DataLoadStatusSectionLogoutAction(scope, isLoggingOut, authViewModel, onLogout), enabled = !isLoggingOut.value,
                colors = ButtonDefaults.buttonColors(containerColor = colorScheme.error), modifier = Modifier.fillMaxWidth()) {
                DataLoadStatusSectionLogoutContent(colorScheme, isLoggingOut)
            }
        }
    }
}

