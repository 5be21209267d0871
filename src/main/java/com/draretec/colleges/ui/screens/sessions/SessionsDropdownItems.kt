/*
 * Four filter dropdowns (department, stage, section and course) share one builder,
 * NameDropdownItems. Each builder selects by name, not id, and writes the chosen name into a
 * caller-owned MutableState<String>. Whether the menu is open is also owned by the caller, passed
 * in as expanded and changed only through onExpandedChange. Every function is an
 * ExposedDropdownMenuBoxScope extension because menuAnchor and ExposedDropdownMenu need that
 * scope.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import com.draretec.colleges.ui.viewmodels.FiltersState

/** A read-only field with a menu of names; "" (shown as "الكل") means no filter. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.NameDropdownItems(
    label: String,
    colorScheme: ColorScheme,
    selected: MutableState<String>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    names: List<String>
) {
    // Read-only with a no-op onValueChange, so only a menu pick can change the shown text. An
    // empty selection displays the "الكل" label.
    OutlinedTextField(
        value = selected.value.ifEmpty { "الكل" },
        onValueChange = {},
        readOnly = true,
        label = { Text(label) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
        textStyle = TextStyle(textDirection = TextDirection.Rtl),
        modifier = Modifier.fillMaxWidth().menuAnchor()
    )
    // "" is put in front of the names, so the first row always clears the filter. Example: names
    // ["A","B"] gives rows "الكل", "A", "B". A pick writes the name and closes the menu. Duplicate
    // names show as separate rows that write the same value.
    ExposedDropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange(false) }) {
        (listOf("") + names).forEach { name ->
            DropdownMenuItem(
                text = { Text(name.ifEmpty { "الكل" }, color = colorScheme.onSurface) },
                onClick = { selected.value = name; onExpandedChange(false) }
            )
        }
    }
}

/**
 * Departments with a null name are dropped by mapNotNull, so they never appear. The stored filter
 * value is the name, not an id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.DepartmentDropdownItems(
    colorScheme: ColorScheme, selectedDepartment: MutableState<String>, departmentExpanded: Boolean,
    onDepartmentExpandedChange: (Boolean) -> Unit, filtersState: FiltersState
) = NameDropdownItems("القسم", colorScheme, selectedDepartment, departmentExpanded, onDepartmentExpandedChange,
    filtersState.departments.mapNotNull { it.name })

/**
 * Same as the department builder, fed from filtersState.stages; unnamed stages are skipped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.StageDropdownItems(
    colorScheme: ColorScheme, selectedStage: MutableState<String>, stageExpanded: Boolean,
    onStageExpandedChange: (Boolean) -> Unit, filtersState: FiltersState
) = NameDropdownItems("المرحلة", colorScheme, selectedStage, stageExpanded, onStageExpandedChange,
    filtersState.stages.mapNotNull { it.name })

/**
 * Fed from filtersState.sections; unnamed sections are skipped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.SectionDropdownItems(
    colorScheme: ColorScheme, selectedSection: MutableState<String>, sectionExpanded: Boolean,
    onSectionExpandedChange: (Boolean) -> Unit, filtersState: FiltersState
) = NameDropdownItems("الشعبة", colorScheme, selectedSection, sectionExpanded, onSectionExpandedChange,
    filtersState.sections.mapNotNull { it.name })

/**
 * Fed from filtersState.courses; unnamed courses are skipped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.CourseDropdownItems(
    colorScheme: ColorScheme, selectedCourse: MutableState<String>, courseExpanded: Boolean,
    onCourseExpandedChange: (Boolean) -> Unit, filtersState: FiltersState
) = NameDropdownItems("المادة", colorScheme, selectedCourse, courseExpanded, onCourseExpandedChange,
    filtersState.courses.mapNotNull { it.name })
