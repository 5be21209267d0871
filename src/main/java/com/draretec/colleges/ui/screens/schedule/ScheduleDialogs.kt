/*
 * Supplies the pieces of the schedule screen's dialogs, mostly as factories that close over
 * MutableState holders and return either a click handler or a composable lambda for an AlertDialog
 * slot. The restore flow runs course first, then file. Picking a course clears the file choice and
 * fetches that course's backup files. The confirm button sends both choices to restoreBackup,
 * whose callback fills the result states and raises the result dialog. The backup and restore
 * result pieces only read the flags and messages those actions write, and the attendance files
 * dialog lists .txt files from the app's external files folder.
 */
package com.draretec.colleges.ui.screens.schedule

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.manager.AttendanceUploadManager.BackupCourseInfo
import com.draretec.colleges.data.manager.AttendanceUploadManager.BackupFileInfo
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import java.io.File

// ── Header actions ──
internal fun openRestoreDialog(viewModel: ScheduleViewModel, showRestoreDialog: MutableState<Boolean>, restoreCourses: MutableState<List<BackupCourseInfo>>, isLoadingRestoreCourses: MutableState<Boolean>): () -> Unit =
    RestoreCoursesAction(viewModel, showRestoreDialog, restoreCourses, isLoadingRestoreCourses)

/**
 * Returns the BackupAction itself as the handler. The isBackupSuccess, backupMessage and
 * showBackupAlert holders given here must be the same objects passed to backupResultTitle,
 * backupResultText and backupConfirm, because those only read them.
 */
internal fun startCloudBackup(viewModel: ScheduleViewModel, isBackupLoading: MutableState<Boolean>, isBackupSuccess: MutableState<Boolean>, backupMessage: MutableState<String>, showBackupAlert: MutableState<Boolean>): () -> Unit =
    BackupAction(viewModel, isBackupLoading, isBackupSuccess, backupMessage, showBackupAlert)

// ── Restore dialog (course, then file) ──
internal fun dismissRestoreDialog(showRestoreDialog: MutableState<Boolean>): () -> Unit = { showRestoreDialog.value = false }

/**
 * Dismissing only hides the dialog: the chosen course, the chosen file and the fetched file list
 * all keep their values in their states.
 */
internal fun restoreDismissButton(showRestoreDialog: MutableState<Boolean>): @Composable () -> Unit = {
    TextButton(onClick = dismissRestoreDialog(showRestoreDialog)) { Text("إلغاء") }
}

@Composable
internal fun restoreDialogTitle() = Text("استرداد نسخة احتياطية")

/**
 * Only wraps ScheduleRestoreContent in a lambda for the dialog's text slot; each state is passed
 * on unchanged and in the same order as this function's parameters.
 */
internal fun restoreDialogText(
    selectedRestoreCourse: MutableState<BackupCourseInfo?>, restoreCourses: MutableState<List<BackupCourseInfo>>, viewModel: ScheduleViewModel,
    selectedRestoreFile: MutableState<BackupFileInfo?>, restoreFiles: MutableState<List<BackupFileInfo>>,
    isLoadingRestoreFiles: MutableState<Boolean>, isLoadingRestoreCourses: MutableState<Boolean>
): @Composable () -> Unit = {
    ScheduleRestoreContent(selectedRestoreCourse, restoreCourses, viewModel, selectedRestoreFile, restoreFiles, isLoadingRestoreFiles, isLoadingRestoreCourses)
}

/**
 * The button is enabled only when both a course and a file are chosen and no restore is in flight.
 * The !! reads in onClick depend on that, and it also blocks a second restore until the callback
 * clears isRestoring.
 */
internal fun restoreConfirmButton(
    viewModel: ScheduleViewModel, selectedRestoreCourse: MutableState<BackupCourseInfo?>, selectedRestoreFile: MutableState<BackupFileInfo?>,
    isRestoring: MutableState<Boolean>, isRestoreSuccess: MutableState<Boolean>, restoreMessage: MutableState<String>, showRestoreResult: MutableState<Boolean>
): @Composable () -> Unit = {
    Button(
        enabled = selectedRestoreCourse.value != null && selectedRestoreFile.value != null && !isRestoring.value,
        onClick = {
            isRestoring.value = true
            viewModel.restoreBackup(selectedRestoreCourse.value!!.id, selectedRestoreFile.value!!.fileName) { ok, msg ->
                isRestoring.value = false
                // The callback maps ok to the result title and msg to its text, then opens the
                // result dialog; nothing here closes the restore dialog itself.
                isRestoreSuccess.value = ok
                restoreMessage.value = msg
                showRestoreResult.value = true
            }
        }
    ) { Text(if (isRestoring.value) "جاري الاسترداد..." else "استرداد") }
}

/**
 * Course picker: a read-only field anchors the menu, so IgnoreStringCallback stands in for edits
 * that never happen. Picking a course resets the file choice and file list, marks files as loading
 * and fetches that course's backup files by id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ScheduleCourseMenuItems(
    selectedRestoreCourse: MutableState<BackupCourseInfo?>, courseMenu: MutableState<Boolean>, restoreCourses: MutableState<List<BackupCourseInfo>>,
    viewModel: ScheduleViewModel, selectedRestoreFile: MutableState<BackupFileInfo?>, restoreFiles: MutableState<List<BackupFileInfo>>,
    isLoadingRestoreFiles: MutableState<Boolean>
) {
    // Read during composition so that the fetch callback, which runs later and outside
    // composition, can still show a Toast.
    val context = LocalContext.current
    // Shows an empty string until a course is chosen.
    OutlinedTextField(value = selectedRestoreCourse.value?.name ?: "", onValueChange = IgnoreStringCallback, readOnly = true,
        label = { Text("المادة") }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(courseMenu.value) },
        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth())
    ExposedDropdownMenu(expanded = courseMenu.value, onDismissRequest = { courseMenu.value = false }) {
        // There is one item per entry of restoreCourses, so an empty list opens an empty menu.
        restoreCourses.value.forEach { course ->
            DropdownMenuItem(text = { Text(course.name) }, onClick = {
                courseMenu.value = false
                selectedRestoreCourse.value = course
                selectedRestoreFile.value = null
                restoreFiles.value = emptyList()
                isLoadingRestoreFiles.value = true
                viewModel.fetchBackupFiles(course.id) { result ->
                    if (selectedRestoreCourse.value?.id != course.id) return@fetchBackupFiles
                    // The return above drops a reply for a course that is no longer selected. For
                    // example, pick course A (id 1), then pick course B (id 2) before A's files
                    // arrive. A's reply then finds id 2 selected and leaves B's list and loading
                    // flag alone.
                    isLoadingRestoreFiles.value = false
                    // Success fills the list. Failure empties it and, through exceptionOrNull,
                    // also shows a long Toast with the error message, or with no detail when the
                    // message is null.
                    restoreFiles.value = result.getOrNull() ?: emptyList()
                    result.exceptionOrNull()?.let { e ->
                        Toast.makeText(context, "تعذر جلب ملفات النسخ الاحتياطي: ${e.message ?: ""}", Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
    }
}

/**
 * File picker: it uses the same read-only anchor and menu as the course picker, but picking a file
 * only stores it and closes the menu. Its entries come from restoreFiles, which the course picker
 * fills.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ScheduleFileMenuItems(selectedRestoreFile: MutableState<BackupFileInfo?>, fileMenu: MutableState<Boolean>, restoreFiles: MutableState<List<BackupFileInfo>>) {
    OutlinedTextField(value = selectedRestoreFile.value?.fileName ?: "", onValueChange = IgnoreStringCallback, readOnly = true,
        label = { Text("الملف") }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(fileMenu.value) },
        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth())
    ExposedDropdownMenu(expanded = fileMenu.value, onDismissRequest = { fileMenu.value = false }) {
        // The list is empty while files are loading or after a failed fetch, so the menu then
        // opens with no entries.
        restoreFiles.value.forEach { file ->
            DropdownMenuItem(text = { Text(file.fileName) }, onClick = { fileMenu.value = false; selectedRestoreFile.value = file })
        }
    }
}

// ── Restore and backup results ──
internal fun dismissRestoreResult(showRestoreResult: MutableState<Boolean>): () -> Unit = { showRestoreResult.value = false }
/**
 * Closing the result only hides it; the restore dialog's states stay as the confirm button left
 * them.
 */
internal fun restoreResultConfirm(showRestoreResult: MutableState<Boolean>): @Composable () -> Unit = {
    TextButton(onClick = dismissRestoreResult(showRestoreResult)) { Text("حسناً") }
}
/**
 * The restore callback writes isRestoreSuccess just before it sets showRestoreResult to open this
 * dialog.
 */
internal fun restoreResultTitle(isRestoreSuccess: MutableState<Boolean>): @Composable () -> Unit = {
    Text(if (isRestoreSuccess.value) "تم الاسترداد" else "فشل الاسترداد")
}
internal fun restoreResultText(restoreMessage: MutableState<String>): @Composable () -> Unit = { Text(restoreMessage.value) }

internal fun dismissBackupAlert(showBackupAlert: MutableState<Boolean>): () -> Unit = { showBackupAlert.value = false }
internal fun backupConfirm(showBackupAlert: MutableState<Boolean>): @Composable () -> Unit = {
    TextButton(onClick = dismissBackupAlert(showBackupAlert)) { Text("حسناً") }
}
/**
 * Success uses a fixed green and failure uses the theme's error colour.
 */
internal fun backupResultTitle(colorScheme: ColorScheme, isBackupSuccess: MutableState<Boolean>): @Composable () -> Unit = {
    Text(if (isBackupSuccess.value) "تم النسخ الاحتياطي" else "فشل النسخ الاحتياطي",
        color = if (isBackupSuccess.value) Color(0xFF4CAF50) else colorScheme.error)
}
internal fun backupResultText(backupMessage: MutableState<String>): @Composable () -> Unit = { Text(backupMessage.value) }

// ── Other dialogs of the screen ──
internal fun dismissCreateLectureDialog(showCreateLectureDialog: MutableState<Boolean>): () -> Unit = { showCreateLectureDialog.value = false }
internal fun dismissAttendanceFiles(showingAttendanceFiles: MutableState<Boolean>): () -> Unit = { showingAttendanceFiles.value = false }
/**
 * Both values are reset, so leaving attendance hides the view and leaves no lecture selected.
 */
internal fun attendanceBack(showingAttendanceView: MutableState<Boolean>, selectedScheduleItem: MutableState<ScheduleItem?>): () -> Unit = {
    showingAttendanceView.value = false
    selectedScheduleItem.value = null
}

/**
 * The attendance files saved on this device (one "<lecture id>.txt" per lecture); the file of the
 * lecture [scheduleId] comes first, in bold, and a tap on a file hands it to [onChoose].
 */
@Composable
fun AttendanceFilesDialog(onDismiss: () -> Unit, scheduleId: String? = null, onChoose: ((File) -> Unit)? = null) {
    val context = LocalContext.current
    // listFiles returns null when the folder is missing or unreadable, and that becomes an empty
    // list. The two sorts rely on sortedBy being stable. Names a, b and s1 with scheduleId s1
    // first sort to a, b, s1. The false key for s1 then moves it to the front, giving s1, a, b.
    // With scheduleId null every key is true, so the name order stands.
    val files = File(context.getExternalFilesDir(null), "Attendance").listFiles { f -> f.name.endsWith(".txt") }
        ?.sortedBy { it.name }?.sortedBy { it.nameWithoutExtension != scheduleId } ?: emptyList()
    // The file list is read from disk during composition and is not remembered, so every
    // recomposition lists the folder again.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("ملفات الحضور") },
        text = {
            Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                // The empty message appears in place of rows. Each row shows the name without .txt
                // and the size in bytes from File.length.
                if (files.isEmpty()) Text("لا توجد ملفات حضور")
                // Rows are clickable only when onChoose is given; otherwise they are plain text.
                files.forEach { file ->
                    Text("${file.nameWithoutExtension} (${file.length()} بايت)", fontSize = 14.sp,
                        fontWeight = if (file.nameWithoutExtension == scheduleId) FontWeight.Bold else null,
                        modifier = Modifier.clickable(enabled = onChoose != null) { onChoose?.invoke(file) })
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("إغلاق") } }
    )
}

/** After the attendance screen saves, the cards take the sessions' new state. */
internal fun attendanceSave(viewModel: ScheduleViewModel): (List<StudentAttendance>) -> Unit = { viewModel.refreshScheduleAfterAttendance() }
