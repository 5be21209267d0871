/*
 * Wraps the session attendance dialog body in a rounded, outlined card that fills the width and
 * most of the height available to it. The attendance state, the session, the view model and both
 * callbacks pass unchanged to SessionAttendanceDialogBody, which draws the content. This card only
 * supplies the frame.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionAttendanceState
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

@Composable
internal fun SessionAttendanceDialogContent(
    colorScheme: androidx.compose.material3.ColorScheme,
    attendanceState: SessionAttendanceState,
    session: Session,
    onDismiss: () -> Unit,
    viewModel: SessionsViewModel,
    onClearError: () -> Unit
) {
    // One shape is reused by the border, the shadow and the card itself, so all three follow the
    // same 16dp corners.
    val shape = RoundedCornerShape(16.dp)
    // Modifiers apply in order: the card takes 90% of the offered height, then the 16dp padding is
    // taken from that area, so the border and shadow are drawn inside the margin.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f)
            .padding(16.dp)
            .border(1.5.dp, colorScheme.outline.copy(alpha = 0.2f), shape)
            .shadow(4.dp, shape, spotColor = Color.Black.copy(alpha = 0.1f)),
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        SessionAttendanceDialogBody(
            attendanceState = attendanceState,
            session = session,
            colorScheme = colorScheme,
            onDismiss = onDismiss,
            viewModel = viewModel,
            onClearError = onClearError
        )
    }
}
