/*
 * Builds the scrolling body of a bottom sheet for submitting a leave request. It holds no form
 * values of its own: each pick and keystroke is written into MutableState holders that the caller
 * owns. A card opens the student picker, and a chip row sets the leave type. Two side-by-side
 * cards launch start and end date actions that share one Calendar, and a text field edits the
 * reason. The submit button stays disabled until a student and both dates are set. Pressing it
 * runs SubmitLeaveAction, which is given onConfirm, the label map and every state.
 */
package com.draretec.colleges.ui.screens.leaves

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.models.LeaveStudent
import java.util.Calendar

@Composable
internal fun ColumnScope.AddLeaveDialogSheetContent(
    showStudentPicker: MutableState<Boolean>,
    selectedStudent: MutableState<LeaveStudent?>,
    leaveType: MutableState<String>,
    context: Context,
    calendar: Calendar,
    startDate: MutableState<String>,
    endDate: MutableState<String>,
    reason: MutableState<String>,
    onConfirm: (String, String, String, String, String, String, String) -> Unit
) {
    // The bottom padding comes after verticalScroll, so it pads the scrolled content and leaves
    // 32dp of scrollable space under the button instead of shrinking the viewport.
    val modifier = Modifier.fillMaxWidth()
        .padding(16.dp)
        .verticalScroll(rememberScrollState())
        .padding(bottom = 32.dp)
    // Despite the names, the first value is the vertical arrangement and the second the horizontal
    // alignment, which is how Column receives them below.
    val horizontalArrangement = Arrangement.Top
    val verticalArrangement = Alignment.Start

    Column(
        modifier = modifier,
        verticalArrangement = horizontalArrangement,
        horizontalAlignment = verticalArrangement
    ) {
        Text(
            text = "تقديم طلب إجازة جديد",
            modifier = Modifier.padding(bottom = 24.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold
        )

        // These shadow the outer modifier and are used, with the shape and onClick below, for the
        // student card only.
        val modifier = Modifier.fillMaxWidth()

        val shape = RoundedCornerShape(16.dp)
        // Remembered without keys, so one action instance survives recomposition.
        val onClick = remember { ShowStudentPickerAction(showStudentPicker) }

        val cardContent: @Composable () -> Unit = { SelectedStudentCardContent(selectedStudent) }

        OutlinedCard(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
        ) {
            cardContent()
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            "نوع الإجازة", modifier = Modifier.padding(bottom = 8.dp), fontSize = 14.sp, fontWeight = FontWeight.Bold
        )
        // Display label -> leave type value
        val leaveTypes = mapOf("مرضية" to "sick", "شخصية" to "personal", "طارئة" to "emergency", "أخرى" to "other")
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // leaveType stores the chosen display label (a map key), not the mapped value, so a
            // chip is selected only when its label equals that state.
            for (type in leaveTypes.keys.toList()) {
                val selected = leaveType.value == type
                // Keyed by type so each chip keeps its own action instance across recompositions.
                val onClick = remember(type) { LeaveTypeSelectAction(type, leaveType) }
                FilterChip(
                    selected = selected,
                    onClick = onClick,
                    label = { ChipLabel(type) },
                    shape = RoundedCornerShape(12.dp)
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both cards take weight 1f, so the row width left after the 16dp gap is split evenly
            // between the start and end date cards.
            val modifier = Modifier.weight(1f)
            val shape = RoundedCornerShape(12.dp)
            // Not remembered, so a new action is built on every recomposition; both date actions
            // receive both date states and the shared calendar.
            val onClick = StartDatePickerAction(context, calendar, startDate, endDate)

            val cardContent: @Composable() () -> Unit =
                { StartDateCardContent(startDate) }

            OutlinedCard(
                onClick = onClick,
                modifier = modifier,
                shape = shape,
            ) {
                cardContent()
            }
            val modifier2 = Modifier.weight(1f)
            val shape2 = RoundedCornerShape(12.dp)
            val onClick2 = EndDatePickerAction(context, calendar, startDate, endDate)

            val cardContent2: @Composable () -> Unit = { EndDateCardContent(endDate) }

            OutlinedCard(
                onClick = onClick2,
                modifier = modifier2,
                shape = shape2,
            ) {
                cardContent2()
            }
        }
        Spacer(modifier = Modifier.height(16.dp))

        // Remembered with no key, so the handler built for the first reason state is reused on
        // later recompositions.
        val onValueChange = remember { ReasonChangeHandler(reason) }

        OutlinedTextField(
            value = reason.value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { ReasonLabel() },
            minLines = 3,
            shape = RoundedCornerShape(12.dp)
        )
        Spacer(modifier = Modifier.height(24.dp))
        // True only with a selected student and non-empty start and end dates; reason and leave
        // type are not checked. For example, with a student set, a start date filled and an empty
        // end date, the button is disabled.
        var enabled: Boolean
        if (selectedStudent.value != null) {
            val startDateVal = startDate.value
            val endDateVal = endDate.value
            enabled = startDateVal.isNotEmpty() && endDateVal.isNotEmpty()
        } else {
            enabled = false
        }

        // Rebuilt on each recomposition from the current states; the button invokes it only while
        // enabled.
        val onSubmit = SubmitLeaveAction(onConfirm, leaveTypes, selectedStudent, leaveType, startDate, endDate, reason)

        Button(
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            shape = RoundedCornerShape(16.dp),
            contentPadding = PaddingValues(16.dp),
            content = { SubmitButtonLabel() }
        )

    }
}
