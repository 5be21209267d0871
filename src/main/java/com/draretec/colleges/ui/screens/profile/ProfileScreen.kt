package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.*
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.ui.screens.about.AboutAppScreen
import com.draretec.colleges.ui.screens.students.StudentsListScreen
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.draretec.colleges.ui.viewmodels.ProfileViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import com.draretec.colleges.ui.viewmodels.StudentViewModel
import dagger.hilt.android.EntryPointAccessors

/** The profile tab: the signed-in user's profile, ID card, settings and their dialogs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onLogout: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel(),
    authViewModel: AuthViewModel = hiltViewModel(),
    scheduleViewModel: ScheduleViewModel = hiltViewModel(),
    studentViewModel: StudentViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val dataLoadStatusManager = remember {
        EntryPointAccessors.fromApplication(context.applicationContext, DataLoadStatusManagerEntryPoint::class.java).getDataLoadStatusManager()
    }
    val profileState = viewModel.profileState.collectAsState()
    val showImagePicker = remember { mutableStateOf(false) }
    val isUploadingImage = remember { mutableStateOf(false) }
    val isProfileBlurred = remember { mutableStateOf(false) }
    val showEditProfileDialog = remember { mutableStateOf(false) }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val showChangePasswordDialog = remember { mutableStateOf(false) }
    val showAboutDialog = remember { mutableStateOf(false) }
    val showLoadedStudentsDialog = remember { mutableStateOf(false) }
    val showPermissionDeniedDialog = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }

    val cropImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult(), CropResultHandler(viewModel, isUploadingImage))
    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(),
        ImagePickerResultHandler(showImagePicker, context, cropImageLauncher, viewModel, isUploadingImage))
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(),
        PermissionResultHandler(imagePickerLauncher, showPermissionDeniedDialog))
    LaunchedEffect(showImagePicker.value, block = ImagePickerPermissionEffect(context, imagePickerLauncher, permissionLauncher, showImagePicker))
    if (isRefreshing.value) LaunchedEffect(Unit, block = ProfileRefreshAction(viewModel, isRefreshing))

    val state = profileState.value
    PullToRefreshBox(isRefreshing = isRefreshing.value, onRefresh = { isRefreshing.value = true }, modifier = Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, 100.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            if (state.isOffline) item { Text("وضع عدم الاتصال - البيانات المعروضة محفوظة مسبقاً", color = MaterialTheme.colorScheme.error) }
            if (state.profileData == null && !state.isLoading) state.errorMessage?.let { msg -> item { Text(msg, color = MaterialTheme.colorScheme.error) } }
            ProfileListContent(
                shouldShowSkeleton = state.isLoading && state.profileData == null,
                profileState = profileState, showImagePicker = showImagePicker, isUploadingImage = isUploadingImage,
                isProfileBlurred = isProfileBlurred, dataLoadStatusManager = dataLoadStatusManager, scheduleViewModel = scheduleViewModel,
                studentViewModel = studentViewModel, authViewModel = authViewModel, onLogout = onLogout,
                showEditProfileDialog = showEditProfileDialog, loadedStudentsCount = state.loadedStudentsCount,
                showLogoutDialog = showLogoutDialog, showChangePasswordDialog = showChangePasswordDialog,
                showAboutDialog = showAboutDialog, showLoadedStudentsDialog = showLoadedStudentsDialog
            )(this)
        }
    }

    val profile = state.profileData
    if (showEditProfileDialog.value && profile != null) {
        EditProfileDialog(profile, viewModel, CloseEditProfileAction(showEditProfileDialog), EditProfileSavedAction(viewModel, showEditProfileDialog))
    }
    if (showLogoutDialog.value) {
        AlertDialog(onDismissRequest = LogoutDialogDismiss(showLogoutDialog),
            title = { Text("تأكيد تسجيل الخروج") }, text = { Text("هل أنت متأكد من تسجيل الخروج؟") },
            confirmButton = { LogoutButtonContent(authViewModel, onLogout, showLogoutDialog)() },
            dismissButton = { LogoutCancelButton(showLogoutDialog)() })
    }
    if (showChangePasswordDialog.value) {
        Dialog(onDismissRequest = ChangePasswordDialogDismiss(viewModel, showChangePasswordDialog), properties = DialogProperties(usePlatformDefaultWidth = false)) {
            BackHandler(onBack = ChangePasswordDialogDismiss(viewModel, showChangePasswordDialog))
            ChangePasswordScreen(
                onBack = ChangePasswordDialogCancel(viewModel, showChangePasswordDialog),
                onChangePassword = ChangePasswordSubmit(viewModel),
                isLoading = state.isLoading, error = state.errorMessage, successMessage = state.successMessage,
                onResetState = ClearMessagesAction(viewModel)
            )
        }
    }
    if (showAboutDialog.value) AboutAppScreen(onDismiss = CloseAboutDialogAction(showAboutDialog))
    if (showLoadedStudentsDialog.value) {
        Dialog(onDismissRequest = CloseLoadedStudentsAction(showLoadedStudentsDialog), properties = DialogProperties(usePlatformDefaultWidth = false)) {
            StudentsListScreen(profileViewModel = viewModel, onNavigateBack = CloseLoadedStudentsAction(showLoadedStudentsDialog))
        }
    }
    if (showPermissionDeniedDialog.value) {
        AlertDialog(onDismissRequest = PermissionDeniedDismiss(showPermissionDeniedDialog),
            title = { Text("الصلاحية مطلوبة") }, text = { Text("يحتاج التطبيق إلى صلاحية الوصول إلى الصور لتغيير صورة الملف الشخصي") },
            confirmButton = { PermissionSettingsButton(context, showPermissionDeniedDialog)() },
            dismissButton = { DismissPermissionDialogButton(showPermissionDeniedDialog)() })
    }
}

