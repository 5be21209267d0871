/*
 * Composes the statistics dialog: a title row, the filter controls, any error, an export link and
 * one card per student. The menu builders here store ids and show the name that matches the
 * selected id, unlike the name-based menus in SessionsDropdownItems. Selection is hoisted: the
 * caller owns the selected ids and receives changes through the on*Change callbacks. The menus
 * only close their own MutableState<Boolean> expanded flag. Loading and exporting are started
 * through onLoadStatistics and onExport, which are handed on to StatisticsFiltersContent.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.ui.viewmodels.FiltersState
import com.draretec.colleges.ui.viewmodels.StatisticsState

/** A menu of (id, name) options; the field shows the name of the selected id. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.IdMenuContent(
    label: String,
    selectedId: String,
    expanded: MutableState<Boolean>,
    options: List<Pair<String, String>>,
    onChange: (String) -> Unit
) {
    // Looks up the name of the selected id. If no option matches, such as an id no longer in the
    // list, the field shows "". Because null ids become "", an option with a null id matches an
    // empty selection. Example: options [("", "X")] with selectedId "" shows "X".
    TextField(
        value = options.firstOrNull { it.first == selectedId }?.second ?: "",
        onValueChange = {},
        readOnly = true,
        label = { Text(label) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
        modifier = Modifier.fillMaxWidth().menuAnchor()
    )
    // Outside taps close the menu. A pick calls onChange(id) first and then closes the menu.
    ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
        options.forEach { (id, name) ->
            DropdownMenuItem(text = { Text(name) }, onClick = { onChange(id); expanded.value = false })
        }
    }
}

/**
 * A null id or name becomes "", so every department gets a row, even one without a name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.DepartmentMenuContent(
    selectedDepartment: String, expanded: MutableState<Boolean>, filtersState: FiltersState, onDepartmentChange: (String) -> Unit
) = IdMenuContent("القسم", selectedDepartment, expanded,
    filtersState.departments.map { (it.id ?: "") to (it.name ?: "") }, onDepartmentChange)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.StageMenuContent(
    selectedStage: String, expanded: MutableState<Boolean>, filtersState: FiltersState, onStageChange: (String) -> Unit
) = IdMenuContent("المرحلة", selectedStage, expanded,
    filtersState.stages.map { (it.id ?: "") to (it.name ?: "") }, onStageChange)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.SectionMenuContent(
    selectedSection: String, expanded: MutableState<Boolean>, filtersState: FiltersState, onSectionChange: (String) -> Unit
) = IdMenuContent("الشعبة", selectedSection, expanded,
    filtersState.sections.map { (it.id ?: "") to (it.name ?: "") }, onSectionChange)

/**
 * Delegates to CourseDropdownField and invokes the result with this scope. Note that
 * onCourseChange comes before filtersState here, unlike the other three builders.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.CourseMenuContent(
    selectedCourse: String, expanded: MutableState<Boolean>, onCourseChange: (String) -> Unit, filtersState: FiltersState
) = CourseDropdownField(selectedCourse, expanded, onCourseChange, filtersState)(this)

/** Title row, the filters, any error, then the students of the loaded statistics. */
@Composable
internal fun ColumnScope.StatisticsDialogContent(
    statisticsState: StatisticsState,
    onDismiss: () -> Unit,
    filtersState: FiltersState,
    selectedDepartment: String,
    onDepartmentChange: (String) -> Unit,
    selectedStage: String,
    onStageChange: (String) -> Unit,
    selectedSection: String,
    onSectionChange: (String) -> Unit,
    selectedCourse: String,
    onCourseChange: (String) -> Unit,
    onLoadStatistics: (String, String, String, String?) -> Unit,
    onExport: (String, String, String, String?, String, List<String>?) -> Unit,
    onClearError: () -> Unit
) {
    // Takes its colors from the current MaterialTheme instead of a parameter.
    val colorScheme = MaterialTheme.colorScheme
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("إحصائيات الحضور", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Passes CloseIcon a copy of the scheme with onPrimary swapped for onSurface; every other
        // color is unchanged.
        IconButton(onClick = onDismiss) { CloseIcon(colorScheme.copy(onPrimary = colorScheme.onSurface)) }
    }
    // Every selection, callback and statisticsState go to StatisticsFiltersContent, which is where
    // loading and exporting are triggered.
    StatisticsFiltersContent(filtersState, selectedDepartment, onDepartmentChange, selectedStage, onStageChange,
        selectedSection, onSectionChange, selectedCourse, onCourseChange, statisticsState, onLoadStatistics, onExport)
    // ErrorCardContent returns a function that needs a ColumnScope. Here it is invoked inside a
    // new Column, with that Column's scope.
    statisticsState.errorMessage?.let { error -> Column { ErrorCardContent(colorScheme, error, onClearError)(this) } }
    statisticsState.exportUrl?.let { Text(it, modifier = Modifier.padding(horizontal = 16.dp), color = colorScheme.primary) }
    // Shown only once statistics is non-null. weight(1f) gives the list the leftover height, with
    // one StudentStatisticsCard per student.
    statisticsState.statistics?.let { statistics ->
        LazyColumn(Modifier.weight(1f).padding(16.dp)) { items(statistics.students) { StudentStatisticsCard(it) } }
    }
}
