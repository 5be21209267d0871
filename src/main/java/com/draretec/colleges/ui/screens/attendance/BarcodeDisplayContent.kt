/*
 * Shows a full-screen black surface that can take keyboard focus and renders BarcodeDisplayBody
 * inside it. Every key event is first offered to a HidKeyEventFilter built from the view model.
 * Rotation state, present students, schedule item and dismiss callback pass straight through to
 * the body. Key events arrive only once the caller moves focus here through focusRequester.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent

import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

/**
 * viewModel may be null and is handed unchanged to HidKeyEventFilter.
 */
@Composable
internal fun BarcodeDisplayContent(
    focusRequester: FocusRequester,
    viewModel: AttendanceViewModel?,
    rotationAngle: State<Float>,
    isRotated: MutableState<Boolean>,
    presentStudents: List<StudentAttendance>,
    scheduleItem: ScheduleItem,
    onDismiss: () -> Unit
) {
    // The background comes before systemBarsPadding, so black also fills behind the system bars.
    // focusRequester precedes focusTarget so that requesting focus lands on this box. With
    // propagateMinConstraints false, the body is not forced to full size.
    BoxWithConstraints(
        propagateMinConstraints = false,
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .systemBarsPadding()
            .focusRequester(focusRequester)
            .focusTarget()
            .onPreviewKeyEvent(HidKeyEventFilter(viewModel)),
        content = {
            BarcodeDisplayBody(
                rotationAngle = rotationAngle,
                isRotated = isRotated,
                presentStudents = presentStudents,
                scheduleItem = scheduleItem,
                onDismiss = onDismiss
            )
        }
    )
}
