/*
 * Draws the start-session button's content: a play icon and a bold label worded by the attendance
 * state's ended-session flag, which is read from a Compose State during composition so the wording
 * updates when it changes.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.ui.viewmodels.AttendanceState

internal class StartSessionButtonLabel(
    private val attendanceState: State<AttendanceState>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Icon(
            Icons.Default.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // After a session has ended the label offers a latecomers' session; otherwise a regular
        // attendance session. No line limit is set, unlike the QR and RFID labels.
        Text(
            text = if (attendanceState.value.hasEndedSession) {
                "بدء جلسة حضور المتأخرين"
            } else {
                "بدء جلسة الحضور"
            },
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
