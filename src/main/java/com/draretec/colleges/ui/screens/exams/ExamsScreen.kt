/*
 * Composes the exams tab from ExamsViewModel state plus state kept on this screen. The course
 * filter, the tap counter and the unlock dialog fields are held here and passed to
 * ExamsScaffoldContent, which renders the list. The unlock, QR, secret-code and error dialogs stay
 * here and open when their state becomes non-null or true. Returning to the tab refetches exams
 * without the loader, so a finished attempt shows its new status.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsUiState
import com.draretec.colleges.ui.viewmodels.ExamsViewModel
import com.draretec.colleges.utils.BarcodeGenerator

/** The exams tab: the list with its dialogs (unlock code, unlock QR, secret code, errors). */
@Composable
fun ExamsScreen(
    onNavigateToExam: (String, Boolean) -> Unit,
    onNavigateToAttendance: () -> Unit,
    viewModel: ExamsViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val isBarcodeExpanded = remember { mutableStateOf(false) }
    val selectedCourse = remember { mutableStateOf<String?>(null) }
    // Together with unlockTapCount, this is the state of the hidden unlock gesture, passed down to
    // the list items.
    val lastTappedExamId = remember { mutableStateOf<String?>(null) }
    val unlockTapCount = remember { mutableIntStateOf(0) }
    val examToUnlock = remember { mutableStateOf<Exam?>(null) }
    val unlockCodeInput = remember { mutableStateOf("") }
    val showUnlockDialog = remember { mutableStateOf(false) }
    // A non-null title opens the unlock QR dialog; null closes it.
    val qrTitle = remember { mutableStateOf<String?>(null) }
    // Holds the exam title and unlock code for the secret-code dialog; null closes it.
    val secretCode = remember { mutableStateOf<Pair<String, String?>?>(null) }
    // Coming back from an exam shows its new state (the first load is the view model's own).
    val shownBefore = rememberSaveable { mutableStateOf(false) }
    // The flag survives navigating away and back. The first composition only sets it, and every
    // later entry refetches.
    LaunchedEffect(Unit) {
        if (shownBefore.value) viewModel.fetchExams(showLoader = false)
        shownBefore.value = true
    }

    val exams = uiState.value.exams
    // Exams without a course are left out of the course choices, and each course appears once.
    val availableCourses = exams.mapNotNull { it.courseName }.distinct()
    // With no selected course all exams show; otherwise only exact matches, so exams without a
    // course are hidden.
    val filteredExams = exams.filter { selectedCourse.value == null || it.courseName == selectedCourse.value }
    // Both callbacks ignore their first argument. A null QR title becomes an empty string so the
    // dialog still opens.
    ExamsScaffoldContent(onNavigateToAttendance, uiState, viewModel, availableCourses, isBarcodeExpanded, selectedCourse,
        filteredExams, onNavigateToExam, context, lastTappedExamId, unlockTapCount, examToUnlock, unlockCodeInput, showUnlockDialog,
        onShowUnlockQr = { _, title -> qrTitle.value = title ?: "" },
        onShowSecretCode = { _, title, code -> secretCode.value = title to code }
    ).invoke()

    if (showUnlockDialog.value) {
        AlertDialog(
            onDismissRequest = DismissUnlockDialogAction(showUnlockDialog),
            title = { Text("فتح الامتحان") },
            text = {
                Column {
                    Text(examToUnlock.value?.title ?: "")
                    OutlinedTextField(value = unlockCodeInput.value, onValueChange = UnlockCodeChangeAction(unlockCodeInput),
                        label = { Text("الرمز السري") }, singleLine = true)
                }
            },
            confirmButton = { TextButton(onClick = UnlockConfirmAction(examToUnlock, viewModel, unlockCodeInput, showUnlockDialog)) { Text("فتح") } },
            dismissButton = { TextButton(onClick = DismissUnlockDialogAction(showUnlockDialog)) { Text("إلغاء") } }
        )
    }
    // Closing also clears the view model's QR data, so reopening for another exam cannot show the
    // previous code. The bitmap is made once per data string. Null or empty data shows a spinner
    // while loading and a no-QR message otherwise.
    qrTitle.value?.let { title ->
        val close = { qrTitle.value = null; viewModel.clearUnlockQr() }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("رمز فتح الامتحان: $title") },
            text = {
                val qr = uiState.value.unlockQrData
                val bitmap = remember(qr) { qr?.takeIf { it.isNotEmpty() }?.let { BarcodeGenerator.generateQRCode(it) } }
                if (bitmap != null) Image(bitmap.asImageBitmap(), contentDescription = "رمز QR", modifier = Modifier.size(240.dp))
                else if (uiState.value.isLoading) CircularProgressIndicator() else Text("لا يتوفر رمز QR لهذا الامتحان")
            },
            confirmButton = { TextButton(onClick = close) { Text("إغلاق") } }
        )
    }
    // A missing code shows as a dash.
    secretCode.value?.let { (title, code) ->
        AlertDialog(
            onDismissRequest = { secretCode.value = null },
            title = { Text("الرمز السري: $title") },
            text = { Text(code ?: "-", fontSize = 32.sp, fontWeight = FontWeight.Bold) },
            confirmButton = { TextButton(onClick = { secretCode.value = null }) { Text("إغلاق") } }
        )
    }
    val error = uiState.value.errorMessage
    // Errors appear as this dialog only once exams are loaded; with an empty list it stays closed.
    if (error != null && exams.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            title = { Text("تنبيه") },
            text = { Text(error) },
            confirmButton = { TextButton(onClick = { viewModel.clearError() }) { Text("حسناً") } }
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExamsTopBar(onNavigateToAttendance: () -> Unit, uiState: State<ExamsUiState>, viewModel: ExamsViewModel) {
    // The badge shows only for a positive count, and the attendance action only for staff roles.
    TopAppBar(
        title = {
            BadgedBox(badge = { if (uiState.value.badgeCount > 0) Badge { Text(uiState.value.badgeCount.toString()) } }) {
                Text("الامتحانات")
            }
        },
        actions = {
            if (uiState.value.userRole in STAFF_ROLES) {
                IconButton(onClick = onNavigateToAttendance) { Icon(Icons.Default.HowToReg, contentDescription = "حضور الامتحانات") }
            }
            IconButton(onClick = RefreshExamsAction(viewModel)) {
                Icon(Icons.Default.Refresh, contentDescription = "تحديث", tint = MaterialTheme.colorScheme.primary)
            }
        }
    )
}
