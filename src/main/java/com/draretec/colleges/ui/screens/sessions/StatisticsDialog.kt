/*
 * Shows attendance statistics in a modal dialog that spans the full screen width, and draws one
 * card for each student record. StatisticsDialog keeps no state of its own. The selected filters,
 * the loaded statistics and every callback come from the caller and are passed unchanged to
 * StatisticsDialogContent. The caller therefore owns the filter values and must update them when
 * the change callbacks fire. StudentStatisticsCard turns one StudentStatistics into a row with
 * name, session total and details on the left, and percentage and status on the right.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.draretec.colleges.data.models.StudentStatistics
import com.draretec.colleges.ui.viewmodels.FiltersState
import com.draretec.colleges.ui.viewmodels.StatisticsState

@Composable
fun StatisticsDialog(
    statisticsState: StatisticsState,
    filtersState: FiltersState,
    selectedDepartment: String,
    selectedStage: String,
    selectedSection: String,
    selectedCourse: String,
    onDepartmentChange: (String) -> Unit,
    onStageChange: (String) -> Unit,
    onSectionChange: (String) -> Unit,
    onCourseChange: (String) -> Unit,
    onLoadStatistics: (String, String, String, String?) -> Unit,
    onExport: (String, String, String, String?, String, List<String>?) -> Unit,
    onDismiss: () -> Unit,
    onClearError: () -> Unit
) {
    // onDismissRequest fires on a back press or a tap outside the dialog under the default
    // DialogProperties, and onDismiss is also passed to the content so it can close the dialog
    // from inside.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The height is capped at 90% of the available space, so a long list of students scrolls
        // inside the card rather than filling the screen.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            StatisticsDialogContent(
                statisticsState = statisticsState,
                onDismiss = onDismiss,
                filtersState = filtersState,
                selectedDepartment = selectedDepartment,
                onDepartmentChange = onDepartmentChange,
                selectedStage = selectedStage,
                onStageChange = onStageChange,
                selectedSection = selectedSection,
                onSectionChange = onSectionChange,
                selectedCourse = selectedCourse,
                onCourseChange = onCourseChange,
                onLoadStatistics = onLoadStatistics,
                onExport = onExport,
                onClearError = onClearError
            )
        }
    }
}

@Composable
fun StudentStatisticsCard(student: StudentStatistics) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this column all the width left after the right-hand column is
            // measured, so a long name wraps instead of pushing the percentage out of view.
            Column(modifier = Modifier.weight(1f)) {
                Text(student.fullName, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text("إجمالي الجلسات: ${student.totalSessions}", color = Color.Gray, fontSize = 12.sp)
                Text(student.attendanceDetails, color = Color.Gray, fontSize = 12.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Percentage color follows the attendance status
                val statusColor = when (student.statusColor) {
                    "success" -> Color(0xFF4CAF50)
                    "danger" -> Color(0xFFF44336)
                    "warning" -> Color(0xFFFF9800)
                    else -> Color.Gray
                }
                Text(
                    "${student.attendancePercentage}%",
                    color = statusColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(student.status, color = Color.Gray, fontSize = 12.sp)
            }
        }
    }
}
