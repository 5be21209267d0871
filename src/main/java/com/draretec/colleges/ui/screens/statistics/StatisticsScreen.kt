/*
 * Shows session attendance statistics from SessionsViewModel's statisticsState and filtersState
 * flows, wrapped in PageMaintenanceWrapper under the "statistics" key. StatisticsScreen keeps the
 * filter selections and UI flags in remembered MutableState holders and hands the holders
 * themselves to StatisticsContent, which lets that child read and set the same state. A set of
 * LaunchedEffects copies view-model flags into local state, opens the filter panel while there are
 * no statistics and closes it once they arrive, and ends the exporting flag when an export URL or
 * an error shows up. StatCard and StudentStatisticsCard each draw one card, a single figure or one
 * student's row, with every text forced right-to-left.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.data.models.StudentStatistics
import com.draretec.colleges.ui.components.PageMaintenanceWrapper
import com.draretec.colleges.ui.viewmodels.SessionsViewModel
import kotlinx.coroutines.delay

@Composable
fun StatisticsScreen(
    viewModel: SessionsViewModel = hiltViewModel()
) {
    // The State object is kept alongside the delegate because StatisticsContent receives the State
    // itself, not a snapshot of its value.
    val statisticsStateValue = viewModel.statisticsState.collectAsState()
    val statisticsState by statisticsStateValue
    // Only the current value of filtersState is passed down, so every recomposition here hands
    // StatisticsContent a fresh copy.
    val filtersState by viewModel.filtersState.collectAsState()

    // حالة الفلاتر
    val selectedDepartmentState = remember { mutableStateOf<Department?>(null) }
    // Each selection keeps a holder and a delegate to it. The holder goes to StatisticsContent, so
    // writes from here or from the child reach the same state. All four selections start as null.
    var selectedDepartment by selectedDepartmentState
    val selectedStageState = remember { mutableStateOf<Stage?>(null) }
    var selectedStage by selectedStageState
    val selectedSectionState = remember { mutableStateOf<Section?>(null) }
    var selectedSection by selectedSectionState
    val selectedCourseState = remember { mutableStateOf<Course?>(null) }
    var selectedCourse by selectedCourseState

    // حالة الواجهة
    val showFiltersState = remember { mutableStateOf(false) }
    var showFilters by showFiltersState
    // The filter step starts at 0. It is never read in this function and is only handed down as a
    // holder.
    val currentFilterStepState = remember { mutableStateOf(0) }
    var currentFilterStep by currentFilterStepState
    val isExportingState = remember { mutableStateOf(false) }
    var isExporting by isExportingState
    // These flags are delegates only, so they reach StatisticsContent as plain values that the
    // child cannot change.
    var showExportSuccess by remember { mutableStateOf(false) }
    var isLoadingDepartments by remember { mutableStateOf(false) }
    var isLoadingStages by remember { mutableStateOf(false) }
    var isLoadingSections by remember { mutableStateOf(false) }
    var isLoadingCourses by remember { mutableStateOf(false) }
    val isRefreshingState = remember { mutableStateOf(false) }
    var isRefreshing by isRefreshingState

    // مراقبة حالة showFilters وإضافة رسالة logging
    LaunchedEffect(showFilters) {
        // Runs on the first composition and again on every change of showFilters. It only logs.
        println("🔧 StatisticsScreen: حالة عرض الفلاتر: $showFilters")
    }

    // تحميل الأقسام عند فتح الصفحة لأول مرة
    LaunchedEffect(Unit) {
        println("🔧 StatisticsScreen: بدء تحميل الأقسام للإحصائيات")
        // The Unit key runs this once each time the screen enters composition, so leaving the
        // screen and coming back loads the departments again.
        viewModel.loadStatsDepartments()
    }

    // فتح الفلاتر تلقائياً عند عدم وجود بيانات للعرض
    LaunchedEffect(statisticsState.statistics) {
        // This also runs on the first composition, so a screen that opens with no statistics
        // starts with the filters shown. The !showFilters check skips a write that would change
        // nothing.
        if (statisticsState.statistics == null && !showFilters) {
            println("🔧 StatisticsScreen: لا توجد بيانات معروضة، فتح الفلاتر تلقائياً")
            showFilters = true
        }
    }

    // مراقبة حالة التحميل
    LaunchedEffect(filtersState.isLoadingDepartments) { isLoadingDepartments = filtersState.isLoadingDepartments }
    // Each loading flag is copied into local state after the composition that saw the change, so
    // the copy lags the view-model value by one recomposition.
    LaunchedEffect(filtersState.isLoadingStages) { isLoadingStages = filtersState.isLoadingStages }
    LaunchedEffect(filtersState.isLoadingSections) { isLoadingSections = filtersState.isLoadingSections }
    LaunchedEffect(filtersState.isLoadingCourses) { isLoadingCourses = filtersState.isLoadingCourses }
    
    // إضافة رسائل logging لتتبع البيانات
    LaunchedEffect(filtersState.departments.size) {
        // Keyed on the list size, so a reload that returns the same count logs nothing new.
        println("🔧 StatisticsScreen: عدد الأقسام المحملة: ${filtersState.departments.size}")
    }
    LaunchedEffect(filtersState.stages.size) {
        println("🔧 StatisticsScreen: عدد المراحل المحملة: ${filtersState.stages.size}")
    }
    LaunchedEffect(filtersState.sections.size) {
        println("🔧 StatisticsScreen: عدد الشعب المحملة: ${filtersState.sections.size}")
    }
    LaunchedEffect(filtersState.courses.size) {
        println("🔧 StatisticsScreen: عدد المواد المحملة: ${filtersState.courses.size}")
    }

    // مراقبة رسائل التصدير
    LaunchedEffect(statisticsState.exportUrl) {
        // When a non-null URL arrives, exporting ends and the success message shows for 3000 ms. A
        // different URL during the delay restarts the effect and the 3000 ms count starts over.
        // The same URL arriving again does not change the key, so nothing reruns.
        if (statisticsState.exportUrl != null) {
            isExporting = false
            showExportSuccess = true
            delay(3000) // إخفاء الرسالة بعد 3 ثوان
            showExportSuccess = false
        }
    }

    LaunchedEffect(statisticsState.errorMessage) {
        // Any non-null error ends exporting, even an error that did not come from an export.
        // Repeating the identical message does not rerun the effect.
        if (statisticsState.errorMessage != null) {
            isExporting = false
        }
    }

    // إغلاق الفلاتر تلقائياً عند ظهور البيانات
    LaunchedEffect(statisticsState.statistics) {
        // Two effects share the key statistics, and both run on each change. A non-null value acts
        // only here and null acts only in the earlier one. For example, going from null to data
        // sets showFilters to false.
        if (statisticsState.statistics != null && showFilters) {
            println("🔧 StatisticsScreen: توجد بيانات معروضة، إغلاق الفلاتر تلقائياً")
            showFilters = false
        }
    }

    // مراقبة حالة سحب للتحديث
    LaunchedEffect(statisticsState.isLoading) {
        // isRefreshing follows isLoading, but its holder is also passed down. The next change of
        // isLoading overwrites any value the child set.
        isRefreshing = statisticsState.isLoading
    }

    PageMaintenanceWrapper(
        pageKey = "statistics"
    ) {
        // Forces right-to-left layout for all the content, so Start and End sides are mirrored
        // inside it.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // Holders and plain values are mixed here. Only the holders can be changed by the
            // child.
            StatisticsContent(
                showFilters = showFiltersState,
                viewModel = viewModel,
                selectedDepartment = selectedDepartmentState,
                selectedStage = selectedStageState,
                selectedSection = selectedSectionState,
                selectedCourse = selectedCourseState,
                isRefreshing = isRefreshingState,
                isExporting = isExportingState,
                statisticsState = statisticsStateValue,
                currentFilterStep = currentFilterStepState,
                filtersState = filtersState,
                isLoadingStages = isLoadingStages,
                isLoadingSections = isLoadingSections,
                isLoadingCourses = isLoadingCourses,
                showExportSuccess = showExportSuccess
            )
        }
    }
}

/**
 * Draws the value in large bold text in the given color above a smaller gray, centered title, on a
 * white card.
 */
@Composable
fun StatCard(title: String, value: String, color: Color) {
    Card(
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = value,
                color = color,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                style = TextStyle(
                    textDirection = TextDirection.Rtl
                )
            )
            Text(
                text = title,
                color = Color.Gray,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    textDirection = TextDirection.Rtl
                )
            )
        }
    }
}

/**
 * Shows one student as a full-width row. Name, total sessions and attendance details sit on the
 * Start side, and the percentage and status sit on the End side. Under the RTL provider, Start is
 * the right edge.
 */
@Composable
fun StudentStatisticsCard(student: StudentStatistics) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = student.fullName,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    style = TextStyle(
                        textDirection = TextDirection.Rtl
                    )
                )
                Text(
                    text = "إجمالي الجلسات: ${student.totalSessions}",
                    color = Color.Gray,
                    fontSize = 12.sp,
                    style = TextStyle(
                        textDirection = TextDirection.Rtl
                    )
                )
                Text(
                    text = student.attendanceDetails,
                    color = Color.Gray,
                    fontSize = 12.sp,
                    style = TextStyle(
                        textDirection = TextDirection.Rtl
                    )
                )
            }
            Column(
                horizontalAlignment = Alignment.End
            ) {
                // The match is exact and case-sensitive. Any other string falls to gray, for
                // example "Success" or an empty string.
                val statusColor = when (student.statusColor) {
                    "success" -> Color(0xFF4CAF50)
                    "danger" -> Color(0xFFF44336)
                    "warning" -> Color(0xFFFF9800)
                    else -> Color.Gray
                }
                Text(
                    text = "${student.attendancePercentage}%",
                    color = statusColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    style = TextStyle(
                        textDirection = TextDirection.Rtl
                    )
                )
                // The status text is always gray. Only the percentage above it takes the status
                // color.
                Text(
                    text = student.status,
                    color = Color.Gray,
                    fontSize = 12.sp,
                    style = TextStyle(
                        textDirection = TextDirection.Rtl
                    )
                )
            }
        }
    }
}
