/*
 * Renders one attendance entry as a card whose status word and colour come from the entry's flags,
 * with a separate uniform warning. The caller owns selection, and a tap is only reported through
 * onToggleSelection. When selected, the card shows six action buttons. Each button passes either
 * the whole attendance entry or just the student to a caller-supplied handler, so the item itself
 * changes no state.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.models.StudentAttendance

/**
 * One row of the attendance list: name, barcode and status (present / late / other section …);
 * tapping it shows the actions for that student.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun DetailedStudentAttendanceItem(
    attendance: StudentAttendance,
    scheduleItem: ScheduleItem,
    isSelected: Boolean,
    onToggleSelection: () -> Unit,
    onMarkPresent: (StudentAttendance) -> Unit,
    onMarkAbsent: (StudentAttendance) -> Unit,
    onMarkLate: (StudentAttendance) -> Unit,
    onRemove: (Student) -> Unit,
    onExpel: (Student) -> Unit,
    onUniformViolation: (Student) -> Unit
) {
    val student = attendance.student
    // The section comparison only affects the label for a student who is present, not expelled and
    // not late, because the checks below stop at the first match.
    val isDifferentSection = inOtherSection(student, scheduleItem.sectionName)
    // The first match wins: absent hides every other flag, and expelled outranks late. For
    // example, a present, late student from another section shows as late, not as another section.
    val (status, color) = when {
        !attendance.isPresent -> "غائب" to Color(0xFFD32F2F)
        attendance.isExpelled -> "مطرود" to Color(0xFF6A1B9A)
        attendance.isLate -> "متأخر" to Color(0xFFF57C00)
        isDifferentSection -> "شعبة أخرى" to Color(0xFFFF6F00)
        else -> "حاضر" to Color(0xFF2E7D32)
    }
    Card(
        onClick = onToggleSelection,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(student.name, fontWeight = FontWeight.Bold)
                    Text(StudentLabel(attendance), style = MaterialTheme.typography.bodySmall)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(status, color = color, fontWeight = FontWeight.Bold)
                    // The uniform warning does not depend on the status, so it can appear under
                    // any status, including absent.
                    if (attendance.isAgainstUniform) Text("مخالف للزي", color = Color(0xFFE65100), style = MaterialTheme.typography.bodySmall)
                }
            }
            // Only the selected row shows actions. Present, absent and late pass the attendance
            // entry, while remove, expel and uniform violation pass the student, with no
            // confirmation step.
            if (isSelected) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = { onMarkPresent(attendance) }) { Text("حاضر") }
                    TextButton(onClick = { onMarkAbsent(attendance) }) { Text("غائب") }
                    TextButton(onClick = { onMarkLate(attendance) }) { Text("متأخر") }
                    TextButton(onClick = { onRemove(student) }) { Text("حذف") }
                    TextButton(onClick = { onExpel(student) }) { Text("طرد") }
                    TextButton(onClick = { onUniformViolation(student) }) { Text("مخالفة زي") }
                }
            }
        }
    }
}
