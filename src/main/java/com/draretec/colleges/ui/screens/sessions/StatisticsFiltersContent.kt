/*
 * Renders a statistics filter panel with a bold heading, up to four dropdowns for department,
 * stage, section and course, and a row holding a load button and an export button. The caller owns
 * the selected values and receives changes through the callbacks. The only state kept here is each
 * dropdown's open/closed flag. Each dropdown appears only when its option list in filtersState is
 * non-empty. Button availability is derived from the selections and from statisticsState.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.ui.viewmodels.FiltersState
import com.draretec.colleges.ui.viewmodels.StatisticsState

/**
 * The ColumnScope receiver means this can only be called inside a Column, and the opt-in is needed
 * for ExposedDropdownMenuBox.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.StatisticsFiltersContent(
    filtersState: FiltersState,
    selectedDepartment: String,
    onDepartmentChange: (String) -> Unit,
    selectedStage: String,
    onStageChange: (String) -> Unit,
    selectedSection: String,
    onSectionChange: (String) -> Unit,
    selectedCourse: String,
    onCourseChange: (String) -> Unit,
    statisticsState: StatisticsState,
    onLoadStatistics: (String, String, String, String?) -> Unit,
    onExport: (String, String, String, String?, String, List<String>?) -> Unit
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = "اختر المعايير",
            modifier = Modifier.padding(bottom = 8.dp),
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp
        )
        // When a list is empty, for example before filter options load, its dropdown is skipped
        // entirely. Its selected string may still be non-empty, and it still counts toward
        // enabling the load button.
        if (filtersState.departments.isNotEmpty()) {
            // remember keeps the expanded flag across recompositions. Each dropdown has its own
            // flag, so opening one leaves the others alone. Because the flag sits inside the if,
            // it resets to false if the list empties and the block leaves composition.
            val expanded = remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { expanded.value = it }
            ) {
                DepartmentMenuContent(selectedDepartment, expanded, filtersState, onDepartmentChange)
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
        if (filtersState.stages.isNotEmpty()) {
            val expanded = remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { expanded.value = it }
            ) {
                StageMenuContent(selectedStage, expanded, filtersState, onStageChange)
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
        if (filtersState.sections.isNotEmpty()) {
            val expanded = remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { expanded.value = it }
            ) {
                SectionMenuContent(selectedSection, expanded, filtersState, onSectionChange)
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
        // The course block has no 8.dp spacer of its own; the 16.dp spacer after it separates the
        // last dropdown from the buttons.
        if (filtersState.courses.isNotEmpty()) {
            val expanded = remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { expanded.value = it }
            ) {
                CourseMenuContent(selectedCourse, expanded, onCourseChange, filtersState)
            }
        }
        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Department, stage and section are required; the course is optional.
            val isApplyEnabled = !statisticsState.isLoading &&
                selectedDepartment.isNotEmpty() &&
                selectedStage.isNotEmpty() &&
                selectedSection.isNotEmpty()

            Button(
                onClick = remember(selectedDepartment, selectedStage, selectedSection, onLoadStatistics, selectedCourse) {
                    LoadStatisticsAction(selectedDepartment, selectedStage, selectedSection, onLoadStatistics, selectedCourse)
                },
                modifier = Modifier.weight(1f),
                enabled = isApplyEnabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF007AFF)
                )
            ) {
                // LoadStatisticsLabel returns content that is invoked here with the button's
                // RowScope as its receiver.
                LoadStatisticsLabel(statisticsState)(this)
            }

            // Export depends only on statistics being present and no export running. It checks
            // neither the current selections nor isLoading.
            val isExportEnabled = !statisticsState.isExporting && statisticsState.statistics != null

            Button(
                onClick = remember(selectedDepartment, selectedStage, selectedSection, onExport, selectedCourse) {
                    ExportAction(selectedDepartment, selectedStage, selectedSection, onExport, selectedCourse)
                },
                modifier = Modifier.weight(1f),
                enabled = isExportEnabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF4CAF50)
                )
            ) {
                ExportIndicatorLabel(statisticsState)(this)
            }
        }
    }
}
