/*
 * Draws the icon and label for the RFID mode toggle row, both derived from isRFIDMode. When the
 * mode is on, it shows the NFC icon with an NFC/RFID label. When the mode is off, it shows the QR
 * icon with an enable-RFID label.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.ui.viewmodels.AttendanceState

/**
 * Keeps the State reference so each read inside invoke is tracked by composition. A change of mode
 * then recomposes the icon and the text together.
 */
private class RfidModeIconContent(
    private val attendanceState: State<AttendanceState>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The icon is decorative, with a null description; the text that follows names the mode.
        Icon(
            imageVector = if (attendanceState.value.isRFIDMode) Icons.Default.Nfc else Icons.Default.QrCode,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = if (attendanceState.value.isRFIDMode) "NFC/RFID" else "تفعيل RFID",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
