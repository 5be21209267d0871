/*
 * Draws the RFID button's content: an icon and a bold one-line label, both picked by the
 * attendance state's RFID mode flag. Reading that flag from a Compose State during composition
 * makes the content redraw when the mode changes.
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

internal class RFIDButtonLabel(
    private val attendanceState: State<AttendanceState>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // NFC icon while RFID mode is on, QR icon while it is off.
        Icon(
            if (attendanceState.value.isRFIDMode) {
                Icons.Default.Nfc
            } else {
                Icons.Default.QrCode
            },
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Reads 'RFID mode' when the mode is on and 'enable RFID' when it is off.
        Text(
            text = if (attendanceState.value.isRFIDMode) "وضع RFID" else "تفعيل RFID",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
