/*
 * Drives one lecture's attendance screen from AttendanceViewModel.attendanceState: that state sets
 * the session label, which session button appears, the counts and the list. Locally remembered
 * flags open the camera scanner, the manual-add dialog, the display screen and the dynamic QR
 * dialog. Keys from a keyboard-wedge scanner reach the view model through a focused column and
 * AttendanceKeyHandler. Transient messages follow a show-then-clear order: the screen shows the
 * success text or toast, then calls the matching clear method on the view model. While the scanner
 * flag is set, the scanner content replaces everything else.
 */
package com.draretec.colleges.ui.screens.attendance

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.utils.BarcodeGenerator
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import kotlinx.coroutines.delay

/**
 * شاشة أخذ الحضور لمحاضرة: الجلسة، المسح (كاميرا / HID / RFID / يدوي)، الإجراءات على الطلاب،
 * شاشة العرض، QR الديناميكي، الحفظ والتصدير.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttendanceView(
    scheduleItem: ScheduleItem,
    students: List<Student>,
    onBack: () -> Unit,
    onSaveAttendance: (List<StudentAttendance>) -> Unit,
    viewModel: AttendanceViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val attendanceState = viewModel.attendanceState.collectAsState()
    // This snapshot is read once per composition. Lambdas that run later, such as the save
    // button's, read attendanceState.value to get the state at click time.
    val state = attendanceState.value
    val isExporting = viewModel.isExporting.collectAsState()
    // These flags live only as long as this composition, so the scanner and the dialogs start
    // closed whenever the screen is composed again.
    val showingScanner = remember { mutableStateOf(false) }
    val showingStudentSelection = remember { mutableStateOf(false) }
    val showingDisplayScreen = remember { mutableStateOf(false) }
    val showingDynamicQRDialog = remember { mutableStateOf(false) }
    val showSuccessMessage = remember { mutableStateOf(false) }
    val successMessageText = remember { mutableStateOf<String?>(null) }
    // This holds the barcode of the row whose action buttons are showing. It is passed to
    // AttendanceListContent with the list.
    val selectedStudentBarcode = remember { mutableStateOf<String?>(null) }
    val searchQuery = remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }

    // Keyed on the schedule id, so recomposing for the same lecture does not call
    // initializeAttendance again, while a different lecture id does.
    LaunchedEffect(scheduleItem.id) { viewModel.initializeAttendance(scheduleItem, students) }
    // Keyed on the message text: the banner shows for 2500 ms, hides, and then the message is
    // cleared. If a new message arrives first, the effect restarts with it, and the cancelled run
    // never reaches clearSuccessMessage.
    LaunchedEffect(state.saveSuccessMessage) {
        state.saveSuccessMessage?.let {
            successMessageText.value = it
            showSuccessMessage.value = true
            delay(2500)
            showSuccessMessage.value = false
            viewModel.clearSuccessMessage()
        }
    }
    // The toast shows once, and then the message is cleared at once. Because the key returns to
    // null, the same text set again later changes the key and shows again.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }
    // Only the camera result decides whether the scanner opens. A denied microphone request on its
    // own does not keep it closed.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        showingScanner.value = it[Manifest.permission.CAMERA] == true
    }
    // Cancelling the document picker yields a null uri, and then nothing is exported.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    ) { uri -> uri?.let(viewModel::exportAttendanceToExcel) }
    BackHandler(onBack = onBack)

    // The early return skips the scaffold, every dialog below and the focus effect that follows.
    if (showingScanner.value) {
        AttendanceViewContent(viewModel, showingScanner, attendanceState, showSuccessMessage, successMessageText)()
        return
    }
    // This effect sits after the early return, so it leaves composition while the scanner is open.
    // When the scanner closes it runs again and gives focus back to the key-handling column.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    Scaffold(topBar = {
        TopAppBar(
            title = {
                Column {
                    Text(scheduleItem.courseTitle, fontWeight = FontWeight.Bold)
                    Text("${scheduleItem.departmentName} - ${scheduleItem.sectionName}", style = MaterialTheme.typography.bodySmall)
                }
            },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع") } }
        )
    }) { padding ->
        // The column holds focus so a HID (keyboard-wedge) scanner's keys reach the view model.
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().padding(horizontal = 12.dp)
                .focusRequester(focusRequester).focusTarget()
                .onPreviewKeyEvent(AttendanceKeyHandler(viewModel)::onKeyEvent),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The error card stays until it is tapped, and the tap calls clearError.
            state.errorMessage?.let { err ->
                Card(
                    onClick = viewModel::clearError,
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                ) { ErrorMessageContent(err) }
            }
            if (showSuccessMessage.value) {
                Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E8))) {
                    SuccessMessageContent(Icons.Filled.CheckCircle, Color(0xFF4CAF50), successMessageText.value ?: "")
                }
            }
            // The first true flag wins: an active session beats latecomers mode, which beats an
            // ended session. For example, with both isSessionActive and hasEndedSession true, the
            // label reads active.
            Text(
                when {
                    state.isSessionActive -> "الجلسة نشطة"
                    state.isLatecomersSession -> "وضع المتأخرين"
                    state.hasEndedSession -> "الجلسة منتهية"
                    else -> "لم تبدأ الجلسة"
                },
                fontWeight = FontWeight.Bold
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // With an active session only the end button appears. In latecomers mode neither a
                // start nor an end button is offered.
                if (state.isSessionActive) {
                    Button(
                        onClick = viewModel::endAttendanceSession,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                    ) { Text("إنهاء الجلسة") }
                } else if (!state.isLatecomersSession) {
                    Button(onClick = StartSessionClick(viewModel, attendanceState), content = { StartSessionButtonLabel(attendanceState)(this) })
                }
                OutlinedButton(onClick = ScanBarcodeClick(context, permissionLauncher, showingScanner)) {
                    Icon(Icons.Filled.QrCodeScanner, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("مسح")
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = ManualAddStudentClick(showingStudentSelection)) { Text("إضافة يدوية") }
                OutlinedButton(onClick = RFIDToggleClick(viewModel), content = { RFIDButtonLabel(attendanceState)(this) })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only teachers are offered the dynamic QR toggle.
                if (state.isTeacher) {
                    OutlinedButton(
                        onClick = DynamicQRToggleClick(viewModel, attendanceState, showingDynamicQRDialog),
                        content = { DynamicQRButtonLabel(attendanceState)(this) }
                    )
                }
                OutlinedButton(onClick = DisplayScreenClick(showingDisplayScreen)) { Text("شاشة العرض") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The list passed to onSaveAttendance is read from attendanceState.value at click
                // time, right after saveAttendanceData is called, not from the snapshot taken at
                // composition.
                Button(onClick = {
                    viewModel.saveAttendanceData()
                    onSaveAttendance(attendanceState.value.studentAttendances)
                }) { Text("حفظ الحضور") }
                // The file name embeds the course code and the lecture id; for example, code CS101
                // and id 42 give attendance_CS101_42.xlsx. The button stays disabled while
                // isExporting is true, so it cannot start a second export.
                OutlinedButton(
                    onClick = { exportLauncher.launch("attendance_${scheduleItem.courseCode}_${scheduleItem.id}.xlsx") },
                    enabled = !isExporting.value
                ) { Text("تصدير Excel") }
            }
            // Present counts entries with isPresent, and registered is the size of the whole list.
            // For example, 3 present entries out of 5 show as 3 / 5.
            Text("الحاضرون: ${state.studentAttendances.count { it.isPresent }} / المسجلون: ${state.studentAttendances.size}")
            // weight(1f) gives the list whatever height the controls leave, and the list scrolls
            // inside it.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                content = AttendanceListContent(state.studentAttendances, scheduleItem, selectedStudentBarcode, viewModel)
            )
        }
    }

    if (showingStudentSelection.value) {
        // The query is trimmed only for matching; the field keeps the untrimmed text.
        val query = searchQuery.value.trim()
        // Students already in the attendance list are hidden by barcode. A recorded student with a
        // null barcode puts null in the set, which also hides every listed student whose barcode
        // is null.
        val recorded = state.studentAttendances.map { it.student.barcode }.toSet()
        // Name matching ignores case, but barcode matching does not. A null barcode never matches
        // a non-empty query. For example, the query "ali" finds "Ali Hassan".
        val filtered = students.filter {
            it.barcode !in recorded && (query.isEmpty() || it.name.contains(query, true) || it.barcode?.contains(query) == true)
        }
        AlertDialog(
            onDismissRequest = { showingStudentSelection.value = false },
            title = { Text("إضافة طالب يدوياً") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = searchQuery.value,
                        onValueChange = SearchQueryChange(searchQuery),
                        label = { Text("بحث بالاسم أو الباركود") },
                        singleLine = true,
                        trailingIcon = { SearchClearButton(searchQuery)() }
                    )
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 320.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        content = StudentListContent(filtered, { student ->
                            viewModel.addStudentManually(student)
                            // Each addition closes the dialog, so adding several students means
                            // opening it again for each one.
                            showingStudentSelection.value = false
                        }, searchQuery)
                    )
                }
            },
            confirmButton = { TextButton(onClick = { showingStudentSelection.value = false }) { Text("إغلاق") } }
        )
    }

    if (showingDisplayScreen.value) {
        BarcodeDisplayView(scheduleItem, state.studentAttendances, onDismiss = { showingDisplayScreen.value = false }, model = viewModel)
    }

    if (showingDynamicQRDialog.value) {
        // qr is null whenever dynamicQRContent is null. Without a bitmap, the text depends on
        // isSessionActive: with an active session it says the code could not be made, otherwise it
        // asks for the session to be started.
        val qr = state.dynamicQRContent?.let { BarcodeGenerator.generateQRCode(it) }
        AlertDialog(
            onDismissRequest = { showingDynamicQRDialog.value = false },
            title = { Text("QR الحضور") },
            text = {
                if (qr != null) {
                    Image(qr.asImageBitmap(), contentDescription = "QR", modifier = Modifier.size(280.dp))
                } else {
                    Text(if (state.isSessionActive) "تعذر إنشاء رمز QR" else "ابدأ جلسة الحضور لعرض رمز QR")
                }
            },
            confirmButton = { TextButton(onClick = { showingDynamicQRDialog.value = false }) { Text("إغلاق") } }
        )
    }
}

/**
 * This draws only the icon and the message. The caller supplies the card, its colour and its tap
 * action.
 */
@Composable
internal fun ErrorMessageContent(message: String) {
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Error, contentDescription = null, tint = MaterialTheme.colorScheme.error)
        Spacer(Modifier.width(8.dp))
        Text(message, color = MaterialTheme.colorScheme.onErrorContainer)
    }
}

/**
 * It is declared on ColumnScope, so it can only be called from column content such as a Card's
 * body.
 */
@Composable
internal fun ColumnScope.SuccessMessageContent(icon: ImageVector, color: Color, message: String) {
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = color)
        Spacer(Modifier.width(8.dp))
        Text(message, color = color, fontWeight = FontWeight.Bold)
    }
}

/** Opens the scanner when the camera may be used, else asks for the camera and microphone. */
internal fun requestCameraAndAudioPermissions(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    showingScanner: MutableState<Boolean>
) {
    // If the camera is already granted, the scanner opens without any prompt, even when the
    // microphone is not granted. Otherwise both permissions are requested together, and the
    // launcher callback in AttendanceView decides from the camera result alone.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        showingScanner.value = true
    } else {
        permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
    }
}
