/*
 * Lays out the add-student dialog body. On each composition it filters the loaded students, then
 * shows a header, a search field, an optional section dropdown, the select and add buttons, and
 * one of loading, error or list. Selection is a set of barcodes in selectedStudents, shared by the
 * select-all action, the add action and the list rows. The add action also receives isAddingAll,
 * studentsState, viewModel and sessionId.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * Student picker: search, section filter, select all / add selected, and the list. Students already
 * in the session are not offered.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.AddStudentDialogContent(
    existingStudents: List<String>,
    onDismiss: () -> Unit,
    studentsState: MutableState<List<Student>>,
    searchQuery: MutableState<String>,
    selectedSectionFilter: MutableState<String?>,
    availableSections: List<String>,
    selectedStudents: MutableState<Set<String>>,
    isAddingAll: MutableState<Boolean>,
    viewModel: SessionsViewModel,
    sessionId: String,
    isLoading: Boolean,
    errorMessage: String?,
    onStudentSelected: (Student) -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    // The query is trimmed for matching only; the field keeps showing the raw text, so " ali "
    // matches as "ali".
    val query = searchQuery.value.trim()
    // A student passes when three things hold. Its barcode is not in existingStudents. The section
    // filter is null or is among its sectionNames. The query is empty, or appears in its name
    // (ignoring case), or appears in its barcode (case-sensitive). A null name or barcode never
    // matches the query.
    val filteredStudents = studentsState.value.filter { student ->
        student.barcode !in existingStudents &&
            (selectedSectionFilter.value == null || selectedSectionFilter.value in student.sectionNames) &&
            (query.isEmpty() || student.name?.contains(query, ignoreCase = true) == true ||
                student.barcode?.contains(query) == true)
    }
    // This is false for an empty list, so the button never claims that everything is selected.
    // Selected students hidden by the filters do not count either way.
    val allSelected = filteredStudents.isNotEmpty() &&
        filteredStudents.all { it.barcode in selectedStudents.value }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("إضافة طالب", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = onDismiss) { CloseIcon(colorScheme.copy(onPrimary = colorScheme.onSurface)) }
        }
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = SearchQueryChangeHandler(searchQuery),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { SearchFieldPlaceholder(colorScheme)() }
        )
        if (availableSections.isNotEmpty()) {
            // Remembered inside the if, so when the sections go empty the expanded flag is dropped
            // and the menu comes back closed.
            val sectionExpanded = remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(expanded = sectionExpanded.value, onExpandedChange = { sectionExpanded.value = it }) {
                SectionFilterField(colorScheme, selectedSectionFilter, sectionExpanded, availableSections)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = SelectAllAction(allSelected, filteredStudents, selectedStudents)) {
                SelectAllButtonLabel(allSelected)(this)
            }
            // Disabled while isAddingAll is true, so a second tap cannot start another add.
            Button(
                onClick = AddSelectedStudentsAction(onDismiss, isAddingAll, studentsState, selectedStudents, viewModel, sessionId),
                enabled = selectedStudents.value.isNotEmpty() && !isAddingAll.value
            ) { AddStudentsButtonLabel(isAddingAll, selectedStudents)(this) }
        }
        when {
            // Loading takes precedence over the error, and both replace only the list; the search
            // field and buttons stay usable.
            isLoading -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            errorMessage != null -> Text(errorMessage, color = colorScheme.error)
            else -> LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = StudentListContent(filteredStudents, colorScheme, selectedStudents, onStudentSelected)
            )
        }
    }
}
