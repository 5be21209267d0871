/*
 * Builds the attendance dialog for one session. SessionAttendanceContent only forwards to
 * SessionAttendanceDialogContent, and SessionAttendanceDialogBody lays out the header actions,
 * session info, counts, export link, error card, search field and student list. The body remembers
 * its own state: the two sub-dialog flags, the search query and the filtered list. Loaded data
 * comes from SessionAttendanceState, and every write goes through SessionsViewModel. The filtered
 * list is filled by an effect after composition, so the first frame draws it empty even when
 * students are already loaded.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.data.models.SessionAttendance
import com.draretec.colleges.ui.viewmodels.SessionAttendanceState
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * Sets the flag that SessionAttendanceDialogBody checks before composing AddStudentDialog; true
 * shows the dialog on the next recomposition.
 */
internal fun setShowAddStudentDialog(showAddStudentDialog: MutableState<Boolean>, show: Boolean) {
    showAddStudentDialog.value = show
}

/**
 * Sets the flag that decides whether EditSessionDialog is composed; false removes the dialog on
 * the next recomposition.
 */
internal fun setShowEditDialog(showEditDialog: MutableState<Boolean>, show: Boolean) {
    showEditDialog.value = show
}

/** Confirms a present student's attendance again, keeping the note. */
internal fun markStudentPresent(viewModel: SessionsViewModel, sessionId: String, student: SessionAttendance) {
    // Uses the barcode as the student key and sends the literal status "present" together with the
    // student's current note.
    viewModel.markStudentAttendance(sessionId, student.barcode, "present", student.note)
}

/**
 * Adds no state or logic; it only reorders its parameters to SessionAttendanceDialogContent's
 * order, with colorScheme first and onClearError last.
 */
@Composable
fun SessionAttendanceContent(
    session: Session,
    attendanceState: SessionAttendanceState,
    onDismiss: () -> Unit,
    onClearError: () -> Unit,
    viewModel: SessionsViewModel,
    colorScheme: ColorScheme
) {
    SessionAttendanceDialogContent(colorScheme, attendanceState, session, onDismiss, viewModel, onClearError)
}

/**
 * The dialog body: header actions (export, export all, add student, edit, close), session info,
 * counts, error, search and the student cards.
 */
@Composable
internal fun ColumnScope.SessionAttendanceDialogBody(
    attendanceState: SessionAttendanceState,
    session: Session,
    colorScheme: ColorScheme,
    onDismiss: () -> Unit,
    viewModel: SessionsViewModel,
    onClearError: () -> Unit
) {
    // Remembered without keys, so these flags survive recompositions. They return to false only if
    // the body leaves composition and comes back.
    val showAddStudentDialog = remember { mutableStateOf(false) }
    val showEditDialog = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    // Held as state and written by the effect below, not computed inline; it starts as an empty
    // list.
    val filteredStudents = remember { mutableStateOf<List<SessionAttendance>>(emptyList()) }
    // Restarts whenever the students list or the query changes. Example: query " 12 " trims to
    // "12" and keeps a student named "Ali12" or one with barcode "A120". Names match
    // case-insensitively and barcodes case-sensitively. An empty or blank query keeps everyone.
    LaunchedEffect(attendanceState.students, searchQuery.value) {
        val q = searchQuery.value.trim()
        filteredStudents.value = attendanceState.students.filter {
            q.isEmpty() || it.fullName.contains(q, ignoreCase = true) || it.barcode.contains(q)
        }
    }
    // Keyed on exportUrl. A non-null URL hands viewModel.clearExportUrl to clearErrorAfterDelay.
    // If the URL changes first, the running coroutine is cancelled with the old key.
    LaunchedEffect(attendanceState.exportUrl) {
        if (attendanceState.exportUrl != null) {
            clearErrorAfterDelay { viewModel.clearExportUrl() }
        }
    }
    // Prefers the session inside attendanceState over the passed-in one. The info card, list,
    // stage name and edit dialog use current, while exports, add-student and reload use
    // session.id.
    val current = attendanceState.session ?: session
    Card(colors = CardDefaults.cardColors(containerColor = colorScheme.primary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("حضور الجلسة", color = colorScheme.onPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f).padding(8.dp))
            // Both export buttons are disabled while isExporting is true, so a tap cannot start a
            // second export. Both pass the same session id.
            IconButton(onClick = { viewModel.exportSessionAttendance(session.id) }, enabled = !attendanceState.isExporting) {
                Icon(Icons.Default.Download, contentDescription = "تصدير الجلسة", tint = colorScheme.onPrimary)
            }
            IconButton(onClick = { viewModel.exportAllSessions(session.id) }, enabled = !attendanceState.isExporting) {
                Icon(Icons.Default.FileDownload, contentDescription = "تصدير جميع الجلسات", tint = colorScheme.onPrimary)
            }
            IconButton(onClick = OpenAddStudentDialog(showAddStudentDialog)) { AddStudentIcon(colorScheme) }
            IconButton(onClick = OpenEditDialog(showEditDialog)) { EditIcon(colorScheme) }
            IconButton(onClick = onDismiss) { CloseIcon(colorScheme) }
        }
    }
    Column(Modifier.weight(1f).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Card { SessionInfoCardContent(colorScheme, current)(this) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatCard("الطلاب", attendanceState.students.size.toString(), colorScheme.primary)
            // Counts every status other than the exact string "absent" as present, so the two
            // counts always add up to the total. Example: 5 students, 2 "absent" gives 3 and 2.
            StatCard("الحاضرون", attendanceState.students.count { it.status != "absent" }.toString(), colorScheme.primary)
            StatCard("الغائبون", attendanceState.students.count { it.status == "absent" }.toString(), colorScheme.error)
        }
        attendanceState.exportUrl?.let { Text(it, color = colorScheme.primary, fontSize = 13.sp) }
        attendanceState.errorMessage?.let { error ->
            Card(colors = CardDefaults.cardColors(containerColor = colorScheme.errorContainer)) {
                ErrorCardContent(colorScheme, error, onClearError)(this)
            }
        }
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = SearchQueryChangeHandler(searchQuery),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { SearchFieldPlaceholder(colorScheme)() }
        )
        // The spinner replaces the list only on a first load with no students. A reload with
        // students already loaded keeps the list visible.
        if (attendanceState.isLoading && attendanceState.students.isEmpty()) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            // Draws filteredStudents, not attendanceState.students, so the search applies to the
            // cards.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = AttendanceListContent(filteredStudents, current, viewModel)
            )
        }
    }
    // The barcodes already in the session are passed as existingStudents. MarkStudentPresent gets
    // the flag, so it can close the dialog.
    if (showAddStudentDialog.value) {
        AddStudentDialog(
            sessionId = session.id,
            sessionStageName = current.stageName,
            existingStudents = attendanceState.students.map { it.barcode },
            onStudentSelected = MarkStudentPresent(viewModel, session, showAddStudentDialog),
            onDismiss = CloseAddStudentDialog(showAddStudentDialog),
            viewModel = viewModel
        )
    }
    // Edits current. ReloadSessionAttendance gets the original session and the flag.
    if (showEditDialog.value) {
        EditSessionDialog(
            session = current,
            viewModel = viewModel,
            onDismiss = CloseEditDialog(showEditDialog),
            onSuccess = ReloadSessionAttendance(viewModel, session, showEditDialog)
        )
    }
}
