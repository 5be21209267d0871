/*
 * Draws the statistics page. A header card comes first, then an export notice, an error card and a
 * breadcrumb of the chosen names. Below that, showFilters switches between a step-by-step picker
 * and the results. currentFilterStep picks which list is offered: 0 for departments, 1 for stages,
 * 2 for sections, and any other value for courses. Each Select*Action gets the deeper selections
 * it may reset and the step counter. All choices are caller-owned MutableStates, so this function
 * only reads them and hands them to the actions.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.ui.viewmodels.FiltersState
import com.draretec.colleges.ui.viewmodels.SessionsViewModel
import com.draretec.colleges.ui.viewmodels.StatisticsState

/**
 * The statistics page: header actions, then either the department → stage → section → course steps
 * or the statistics of the chosen course.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun StatisticsContent(
    showFilters: MutableState<Boolean>,
    viewModel: SessionsViewModel,
    selectedDepartment: MutableState<Department?>,
    selectedStage: MutableState<Stage?>,
    selectedSection: MutableState<Section?>,
    selectedCourse: MutableState<Course?>,
    isRefreshing: MutableState<Boolean>,
    isExporting: MutableState<Boolean>,
    statisticsState: State<StatisticsState>,
    currentFilterStep: MutableState<Int>,
    filtersState: FiltersState,
    isLoadingStages: Boolean,
    isLoadingSections: Boolean,
    isLoadingCourses: Boolean,
    showExportSuccess: Boolean
) {
    // Reads the state once and uses it for the export notice, the error check and the results.
    val state = statisticsState.value
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary)) {
            StatisticsCardContent(showFilters, viewModel, selectedDepartment, selectedStage, selectedSection,
                selectedCourse, isRefreshing, isExporting, statisticsState)
        }
        if (showExportSuccess) {
            // Shows the URL when present; otherwise the message ends with an empty string.
            Text("تم تصدير الإحصائيات: ${state.exportUrl ?: ""}", color = Color(0xFF4CAF50))
        }
        if (state.errorMessage != null) {
            Card { ErrorCardContent(statisticsState) }
        }
        // Joins only the names that are set. Example: department "X" and stage "Y" with no section
        // or course gives "X / Y". Nothing is drawn when nothing is chosen.
        val chosen = listOfNotNull(selectedDepartment.value?.name, selectedStage.value?.name,
            selectedSection.value?.name, selectedCourse.value?.name)
        if (chosen.isNotEmpty()) Text(chosen.joinToString(" / "), fontWeight = FontWeight.Bold)
        if (showFilters.value) {
            Row {
                // The back button appears only after step 0. FilterStepBackAction gets the stage,
                // section and course states but not the department.
                if (currentFilterStep.value > 0) {
                    TextButton(onClick = FilterStepBackAction(currentFilterStep, selectedStage, selectedSection, selectedCourse)) {
                        Text("رجوع")
                    }
                }
                TextButton(onClick = ResetFiltersAction(viewModel, selectedDepartment, selectedStage, selectedSection,
                    selectedCourse, currentFilterStep, showFilters)) { Text("إعادة تعيين") }
            }
            // Picks the loading flag for the current step. Step 0 uses filtersState's own flag and
            // the other steps use the parameters. Example: step 2 reads isLoadingSections, and any
            // value other than 0, 1 or 2, negatives included, reads isLoadingCourses.
            val loading = when (currentFilterStep.value) {
                0 -> filtersState.isLoadingDepartments
                1 -> isLoadingStages
                2 -> isLoadingSections
                else -> isLoadingCourses
            }
            if (loading) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Uses the same step mapping as the loading flag. The course action also gets
                    // the department, stage and section states, unlike the other three.
                    when (currentFilterStep.value) {
                        0 -> items(filtersState.departments) { d ->
                            Card(onClick = SelectDepartmentAction(d, viewModel, selectedDepartment, selectedStage,
                                selectedSection, selectedCourse, currentFilterStep), Modifier.fillMaxWidth(),
                                content = DepartmentNameText(d))
                        }
                        1 -> items(filtersState.stages) { st ->
                            Card(onClick = SelectStageAction(st, viewModel, selectedStage, selectedSection, selectedCourse,
                                currentFilterStep), Modifier.fillMaxWidth(), content = StageNameText(st))
                        }
                        2 -> items(filtersState.sections) { sec ->
                            Card(onClick = SelectSectionAction(sec, viewModel, selectedSection, selectedCourse,
                                currentFilterStep), Modifier.fillMaxWidth(), content = SectionNameText(sec))
                        }
                        else -> items(filtersState.courses) { c ->
                            Card(onClick = SelectCourseAction(c, viewModel, selectedCourse, selectedDepartment,
                                selectedStage, selectedSection), Modifier.fillMaxWidth(), content = CourseNameText(c))
                        }
                    }
                }
            }
        } else {
            // Results mode: a spinner while loading, then the totals and the list once statistics
            // exist. When neither holds, nothing is drawn below the header.
            val statistics = state.statistics
            when {
                state.isLoading -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                statistics != null -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        StatCard("إجمالي الجلسات", statistics.totalSessions.toString(), Color(0xFF2196F3))
                        StatCard("إجمالي الطلاب", statistics.totalStudents.toString(), Color(0xFF4CAF50))
                        // Shows averageAttendance as it is with "%" appended; nothing is rounded
                        // here.
                        StatCard("متوسط الحضور", "${statistics.averageAttendance}%", Color(0xFFFF9800))
                    }
                    // StudentsListContent is called as the LazyColumn's list content.
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) { StudentsListContent(statistics) }
                }
            }
        }
    }
}
