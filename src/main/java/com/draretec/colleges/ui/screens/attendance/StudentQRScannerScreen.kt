package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.ui.components.BarcodeScannerView
import com.draretec.colleges.ui.viewmodels.ScannedLecture
import com.draretec.colleges.ui.viewmodels.StudentScannerState
import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel
import java.security.MessageDigest

/** The student's QR self-attendance: scan the lecture's QR, see the result and the scan history. */
@Composable
fun StudentQRScannerScreen(viewModel: StudentScannerViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    val showScanner = remember { mutableStateOf(false) }
    val isHistoryTimeBlurred = remember { mutableStateOf(true) }
    val showHistoryPasswordDialog = remember { mutableStateOf(false) }
    val timePasswordInput = remember { mutableStateOf("") }
    val timePasswordAttempts = remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) { collectScannerEvents(viewModel, context, showScanner) }
    LaunchedEffect(uiState.value.isSuccess, block = ScannerSuccessEffect(uiState, showScanner))

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("تسجيل الحضور", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        uiState.value.toastMessage?.let { message ->
            Card(Modifier.fillMaxWidth().clickable(onClick = ClearToastAction(viewModel)),
                colors = CardDefaults.cardColors(containerColor = uiState.value.toastType.getColor().copy(alpha = 0.12f))) {
                Text(message, Modifier.padding(12.dp), color = uiState.value.toastType.getColor())
            }
        }
        if (uiState.value.isSuccess) {
            Card(Modifier.fillMaxWidth()) { StudentQRScannerCardContent(uiState, viewModel) }
        } else {
            Button(onClick = { showScanner.value = true }, enabled = !uiState.value.isLoading, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.QrCodeScanner, null)
                Spacer(Modifier.width(8.dp))
                Text(if (uiState.value.isLoading) "جاري التحقق..." else "مسح رمز الحضور")
            }
        }
        Text("سجل الحضور", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = CourseRowBuilder(uiState, viewModel))
        if (uiState.value.filteredScannedLectures.isEmpty()) Text("لا توجد محاضرات مسجلة", color = MaterialTheme.colorScheme.onSurfaceVariant)
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp),
            content = HistoryListBuilder(uiState, isHistoryTimeBlurred, showHistoryPasswordDialog, viewModel))
    }
    if (showHistoryPasswordDialog.value) {
        AlertDialog(
            onDismissRequest = HistoryPasswordDismissAction(showHistoryPasswordDialog, timePasswordInput),
            title = { Text("إظهار أوقات المسح") },
            text = {
                OutlinedTextField(value = timePasswordInput.value, onValueChange = TimePasswordInputChange(timePasswordInput),
                    label = { Text("كلمة المرور") }, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = PasswordSubmitAction(viewModel, timePasswordInput, isHistoryTimeBlurred, timePasswordAttempts, showHistoryPasswordDialog)) { Text("تأكيد") }
            },
            dismissButton = { TextButton(onClick = HistoryPasswordDismissAction(showHistoryPasswordDialog, timePasswordInput)) { Text("إلغاء") } }
        )
    }
    if (showScanner.value) {
        BarcodeScannerView(onDismiss = CloseScannerAction(showScanner), studentNames = emptyList(), onBarcodeScanned = QrScannedHandler(viewModel))
    }
}

/** The "all courses" chip ahead of the course chips. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CourseFilterHeader(uiState: State<StudentScannerState>, viewModel: StudentScannerViewModel) {
    FilterChip(selected = uiState.value.selectedCourse == null, onClick = { viewModel.setSelectedCourse(null) }, label = { Text("الكل") })
}

internal class CourseChipClick(private val viewModel: StudentScannerViewModel, private val course: String) : () -> Unit {
    override fun invoke() = viewModel.setSelectedCourse(course)
}

@Composable
internal fun CourseChipLabel(course: String) = Text(course)

/** One scanned lecture: its course and place, the (blurred) scan time and its upload state. */
@Composable
internal fun HistoryCard(lecture: ScannedLecture, blurred: Boolean, onTimeTap: () -> Unit, onSyncClick: (String) -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(lecture.courseTitle, fontWeight = FontWeight.Bold)
                val place = listOfNotNull(lecture.departmentName, lecture.stageName, lecture.sectionName).joinToString(" - ")
                if (place.isNotEmpty()) Text(place, style = MaterialTheme.typography.bodySmall)
                Text(lecture.scanTime, style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.clickable(onClick = onTimeTap).then(if (blurred) Modifier.blur(6.dp) else Modifier))
            }
            if (lecture.isSynced) Icon(Icons.Default.CloudDone, "تم الرفع", tint = MaterialTheme.colorScheme.primary)
            else IconButton(onClick = { onSyncClick(lecture.id) }) { Icon(Icons.Default.CloudUpload, "رفع") }
        }
    }
}

internal fun sha256(input: String): String =
    MessageDigest.getInstance("SHA-256").digest(input.toByteArray()).joinToString("", transform = Sha256ByteFormatter)

@Composable
internal fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}

internal class ScanAgainAction(private val viewModel: StudentScannerViewModel) : () -> Unit {
    override fun invoke() = viewModel.resetSuccess()
}

@Composable
internal fun StudentQRScannerButtonLabel() = Text("مسح رمز آخر")
