/*
 * Builds the library card body: a title header, a search field, and rows of filter chips. The
 * search text lives in the caller's `searchText` state, and edits reach the view model through
 * `onSearchTextChange`. Each chip row puts a catch-all option at index 0 ahead of the list from
 * `uiState`. The selected chip is therefore the matching item's list position plus one, or 0 when
 * no id is selected. University, department and stage rows appear only for a non-null role other
 * than "student" (case ignored), while the course row always appears.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.automirrored.filled.LibraryBooks
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.ui.viewmodels.LibraryState
import com.draretec.colleges.ui.viewmodels.LibraryViewModel

/**
 * The caller owns `searchText` and `uiState`, so this composable only reads them and hands changes
 * to `viewModel`.
 */
@Composable
internal fun LibraryCardContent(
    cardScope: ColumnScope,
    colorScheme: ColorScheme,
    searchText: MutableState<String>,
    viewModel: LibraryViewModel,
    userRole: String?,
    uiState: State<LibraryState>,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Card Header
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null description keeps screen readers from announcing the icon separately from the
            // title text beside it.
            Icon(
                imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.LibraryBooks,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = colorScheme.primary
            )
            Text(
                text = "المكتبة",
                color = colorScheme.onSurface,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Internal Search
        OutlinedTextField(
            value = searchText.value,
            onValueChange = onSearchTextChange(viewModel, searchText),
            modifier = Modifier.fillMaxWidth(),
            placeholder = LibrarySearchField.placeholder,
            leadingIcon = LibrarySearchField.leadingIcon,
            trailingIcon = searchTrailingIcon(searchText, viewModel),
            singleLine = true,
            shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = colorScheme.surface,
                unfocusedContainerColor = colorScheme.surface
            )
        )

        // Dynamic Filters Column
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // University, department and stage filters (non-student roles only)
            if (userRole != null && !userRole.equals("student", ignoreCase = true)) {
                val uniList = uiState.value.universities
                val uniOptions = listOf("الكل") + uniList.map { it.name }
                // If the selected id matches the third university (index 2), the chip index is 3.
                // If the id is not in the list, `indexOfFirst` gives -1, which becomes 0, so the
                // catch-all chip shows as selected.
                val uniSelected = if (uiState.value.selectedUniversityId != null) 
                    uniList.indexOfFirst { it.id == uiState.value.selectedUniversityId } + 1 else 0
                
                // `universitySelected` gets both the view model and the state, so it can map a
                // tapped chip index back to a university.
                FilterChipRow("الجامعة", uniOptions, uniSelected, universitySelected(viewModel, uiState))

                // Department Filter
                val deptList = uiState.value.departments
                val deptOptions = listOf("الكل") + deptList.map { it.name }
                // The same offset-by-one rule as the university row applies, and an unmatched id
                // also falls back to 0.
                val deptSelected = if (uiState.value.selectedDepartmentId != null)
                    deptList.indexOfFirst { it.id == uiState.value.selectedDepartmentId } + 1 else 0

                // The department options come from `uiState.value.departments`, and the view model
                // changes that list.
                FilterChipRow("القسم", deptOptions, deptSelected, departmentSelected(viewModel, uiState))

                // Stage Filter
                val stageList = uiState.value.stages
                val stageOptions = listOf("الكل") + stageList.map { it.name }
                // A stage id missing from `stageList` yields index 0, the catch-all chip.
                val stageIndex = if (uiState.value.selectedStageId != null)
                    stageList.indexOfFirst { it.id == uiState.value.selectedStageId } + 1 else 0

                FilterChipRow("المرحلة", stageOptions, stageIndex, stageSelected(viewModel, uiState))
            }

            // Course Filter
            val courseList = viewModel.getAvailableCourses()
            val courseOptions = listOf("الكل") + courseList.map { it.title }
            // `courseList` comes from `viewModel.getAvailableCourses()` on each recomposition
            // rather than from `uiState`, so this index is computed against that list.
            val courseIndex = if (uiState.value.selectedCourseId != null)
                courseList.indexOfFirst { it.id == uiState.value.selectedCourseId } + 1 else 0

            // `courseSelected` receives the same `courseList` used to build `courseOptions`, so
            // chip positions line up with those titles.
            FilterChipRow("المقرر", courseOptions, courseIndex, courseSelected(viewModel, courseList))
        }
    }
}
