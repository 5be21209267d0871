package com.draretec.colleges.ui.screens.export_sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.ui.viewmodels.ExportSessionsUiState
import com.draretec.colleges.ui.viewmodels.ExportSessionsViewModel

/** The export tab: pick department, stage and course, then export all of the course's sessions. */
@Composable
fun ExportSessionsScreen(viewModel: ExportSessionsViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    // The piece classes are called, not passed: a class implementing a composable function type
    // gets no composer parameters, so Compose cannot call it as a lambda.
    val content = ExportSessionsScreenContent(MaterialTheme.colorScheme, viewModel, uiState)
    Scaffold { content(it) }
}

@Composable
internal fun ExportSessionsContent(
    state: ExportSessionsUiState,
    onDepartmentSelected: (Department) -> Unit,
    onStageSelected: (Stage) -> Unit,
    onCourseSelected: (Course) -> Unit,
    onExport: () -> Unit,
    onClearMessages: () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("تصدير الجلسات", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        FilterCard("القسم", state.departments, state.selectedDepartment, { it.name ?: "" }, onDepartmentSelected)
        if (state.selectedDepartment != null) FilterCard("المرحلة", state.stages, state.selectedStage, { it.name ?: "" }, onStageSelected)
        if (state.selectedStage != null) FilterCard("المادة", state.courses, state.selectedCourse, { it.name ?: "" }, onCourseSelected)
        Button(onClick = onExport, enabled = state.selectedCourse != null, modifier = Modifier.fillMaxWidth()) { Text("تصدير جميع الجلسات") }
        state.successMessage?.let { MessageCard(it, Color(0xFFE8F5E9), Color(0xFF2E7D32), lambda2, onClearMessages) }
        state.errorMessage?.let { MessageCard(it, colorScheme.errorContainer, colorScheme.error, { ErrorCardCloseIcon(colorScheme)() }, onClearMessages) }
    }
}

@Composable
private fun <T> FilterCard(label: String, items: List<T>, selected: T?, name: (T) -> String, onSelect: (T) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    Column {
        Text(label, fontWeight = FontWeight.Bold, fontSize = 14.sp)
        Box {
            val selectedText = FilterCardSelectedText(MaterialTheme.colorScheme, selected?.let(name) ?: "اختر $label")
            Card(onClick = { expanded.value = true }, modifier = Modifier.fillMaxWidth()) { selectedText(this) }
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                items.forEach { item -> DropdownMenuItem(text = { Text(name(item)) }, onClick = { expanded.value = false; onSelect(item) }) }
            }
        }
    }
}

@Composable
private fun MessageCard(text: String, background: Color, color: Color, closeIcon: @Composable () -> Unit, onClose: () -> Unit) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = background)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text, color = color, modifier = Modifier.weight(1f))
            IconButton(onClick = onClose, content = closeIcon)
        }
    }
}

@Composable
internal fun LoadingView() {
    Box(Modifier.fillMaxSize()) { CircularProgressIndicator(Modifier.align(Alignment.Center)) }
}

@Composable
internal fun ExportProgressView(progress: Double, status: String) {
    Column(Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        LinearProgressIndicator(progress = { progress.toFloat() }, modifier = Modifier.fillMaxWidth())
        Text(status, Modifier.padding(top = 12.dp))
    }
}
