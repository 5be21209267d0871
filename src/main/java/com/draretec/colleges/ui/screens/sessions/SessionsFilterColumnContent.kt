/*
 * Draws a filter panel for the sessions screen: a header row, then up to four dropdown boxes for
 * department, stage, section and course, in that order. SessionsFilterColumnContent holds a color
 * scheme, a read-only State of FiltersState and four MutableState strings for the current choices.
 * Its ColumnScope invoke operator reads the filter lists each time it composes and shows a
 * dropdown only for a list that is not empty. Each dropdown keeps its own remembered expanded flag
 * and passes that flag, a setter for it and the matching selection state to a separate items
 * composable.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.ui.viewmodels.FiltersState

/**
 * The four selection MutableStates come from the caller, so their values live outside this object
 * and survive a new instance being built.
 */
class SessionsFilterColumnContent(private val colorScheme: ColorScheme, private val filtersState: State<FiltersState>, private val selectedDepartment: MutableState<String>, private val selectedStage: MutableState<String>, private val selectedSection: MutableState<String>, private val selectedCourse: MutableState<String>) {
    /**
     * ExposedDropdownMenuBox is experimental Material3 API, so the opt-in is required for this
     * composable to compile.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun ColumnScope.invoke() {
        // The 12dp spacing separates the header row from each dropdown that is shown, and each
        // dropdown from the next.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The contentDescription is null because the Text beside the icon already carries
                // the label, so screen readers skip the icon.
                Icon(
                    imageVector = Icons.Default.FilterList,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = colorScheme.primary
                )
                Text(
                    text = "الفلاتر",
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    color = colorScheme.onSurface,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
            }

            // Reading value here subscribes this composable to the State, so a new FiltersState
            // recomposes the panel. The lambda parameter shadows the property: inside the block,
            // filtersState is the FiltersState snapshot, not the State.
            filtersState.value.let { filtersState ->
                // Department Filter
                if (filtersState.departments.isNotEmpty()) {
                    // The flag is remembered inside the if, so it lives only while departments is
                    // non-empty. If the list empties and later refills, the flag starts again at
                    // false.
                    var departmentExpanded by remember { mutableStateOf(false) }
                    ExposedDropdownMenuBox(
                        expanded = departmentExpanded,
                        onExpandedChange = { departmentExpanded = it }
                    ) {
                        // The items composable gets the whole FiltersState snapshot, not just the
                        // department list, and the same setter the box uses for expanding.
                        DepartmentDropdownItems(
                            colorScheme = colorScheme,
                            selectedDepartment = selectedDepartment,
                            departmentExpanded = departmentExpanded,
                            onDepartmentExpandedChange = { departmentExpanded = it },
                            filtersState = filtersState
                        )
                    }
                }

                // Stage Filter
                if (filtersState.stages.isNotEmpty()) {
                    // The stage flag is separate from the department flag, so opening one dropdown
                    // does not close another.
                    var stageExpanded by remember { mutableStateOf(false) }
                    ExposedDropdownMenuBox(
                        expanded = stageExpanded,
                        onExpandedChange = { stageExpanded = it }
                    ) {
                        // This mirrors the department block, with the stage selection state and
                        // the stage flag setter.
                        StageDropdownItems(
                            colorScheme = colorScheme,
                            selectedStage = selectedStage,
                            stageExpanded = stageExpanded,
                            onStageExpandedChange = { stageExpanded = it },
                            filtersState = filtersState
                        )
                    }
                }

                // Section Filter
                if (filtersState.sections.isNotEmpty()) {
                    // As with the others, this flag resets to false whenever sections becomes
                    // empty and the block leaves composition.
                    var sectionExpanded by remember { mutableStateOf(false) }
                    ExposedDropdownMenuBox(
                        expanded = sectionExpanded,
                        onExpandedChange = { sectionExpanded = it }
                    ) {
                        // This receives the section selection state, the flag and its setter in
                        // the same shape as the other items composables.
                        SectionDropdownItems(
                            colorScheme = colorScheme,
                            selectedSection = selectedSection,
                            sectionExpanded = sectionExpanded,
                            onSectionExpandedChange = { sectionExpanded = it },
                            filtersState = filtersState
                        )
                    }
                }

                // Course Filter
                if (filtersState.courses.isNotEmpty()) {
                    // The course dropdown is last, and it is shown only when courses has at least
                    // one entry.
                    var courseExpanded by remember { mutableStateOf(false) }
                    ExposedDropdownMenuBox(
                        expanded = courseExpanded,
                        onExpandedChange = { courseExpanded = it }
                    ) {
                        // This gets the course selection state and the course flag setter,
                        // matching the three blocks above.
                        CourseDropdownItems(
                            colorScheme = colorScheme,
                            selectedCourse = selectedCourse,
                            courseExpanded = courseExpanded,
                            onCourseExpandedChange = { courseExpanded = it },
                            filtersState = filtersState
                        )
                    }
                }
            }
        }
    }
}
