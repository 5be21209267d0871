/*
 * Draws the header row of the statistics card, with a title beside three icon buttons. One button
 * toggles the shared showFilters flag, one builds a ReloadStatisticsAction and one builds an
 * ExportStatisticsAction from the current selection states. Every state the row reads during
 * composition (showFilters, the four selections, isRefreshing, isExporting and statisticsState)
 * triggers recomposition when it changes, which updates icons, tints and enabled flags.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.R
import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.ui.viewmodels.SessionsViewModel
import com.draretec.colleges.ui.viewmodels.StatisticsState

@Composable
internal fun ColumnScope.StatisticsCardContent(
    showFilters: MutableState<Boolean>,
    viewModel: SessionsViewModel,
    selectedDepartment: MutableState<Department?>,
    selectedStage: MutableState<Stage?>,
    selectedSection: MutableState<Section?>,
    selectedCourse: MutableState<Course?>,
    isRefreshing: MutableState<Boolean>,
    isExporting: MutableState<Boolean>,
    statisticsState: State<StatisticsState>
) {
    // Header مع زر الفلاتر
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // TextDirection.Rtl forces the Arabic title to read right to left whatever the surrounding
        // layout direction is.
        Text(
            text = "إحصائيات الحضور",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            IconButton(onClick = { showFilters.value = !showFilters.value }) {
                // The icon shows what a tap will do: filter_off while the filters are visible and
                // filter_on while they are hidden.
                Icon(
                    painter = if (showFilters.value) painterResource(R.drawable.filter_off) else painterResource(
                        R.drawable.filter_on
                    ),
                    contentDescription = if (showFilters.value) "إخفاء الفلاتر" else "إظهار الفلاتر",
                    tint = Color.White,
                    modifier = Modifier.size(24.dp)
                )
            }

            // A new action object is built on each recomposition. isRefreshing is only read here
            // and is not handed to the action, so this button just reflects the flag.
            IconButton(
                onClick = ReloadStatisticsAction(viewModel, selectedDepartment, selectedStage, selectedSection, selectedCourse),
                enabled = !isRefreshing.value
            ) {
                // Grey marks the disabled, refreshing state and green marks it as available.
                Icon(
                    painter = painterResource(R.drawable.refresh),
                    contentDescription = "تحديث البيانات",
                    tint = if (isRefreshing.value) Color(0xFF666666) else Color(0xFF4CAF50),
                    modifier = Modifier.size(24.dp)
                )
            }

            // Export needs all four filter levels chosen, statistics present in statisticsState,
            // and no export running. For example, with department, stage and section chosen but no
            // course, the button stays disabled. isExporting is passed to the action along with
            // the selections.
            IconButton(
                onClick = ExportStatisticsAction(viewModel, selectedDepartment, selectedStage, selectedSection, selectedCourse, isExporting),
                enabled = selectedDepartment.value != null &&
                        selectedStage.value != null &&
                        selectedSection.value != null &&
                        selectedCourse.value != null &&
                        statisticsState.value.statistics != null &&
                        !isExporting.value
            ) {
                // The tint follows only isExporting. A button disabled for a missing selection or
                // missing statistics still shows blue, and it turns grey only during an export.
                Icon(
                    painter = painterResource(R.drawable.save),
                    contentDescription = "تصدير البيانات",
                    tint = if (isExporting.value) Color(0xFF666666) else Color(0xFF2196F3),
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}
