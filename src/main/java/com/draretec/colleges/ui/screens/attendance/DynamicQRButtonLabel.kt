/*
 * Draws the dynamic QR button's content: an icon and a bold one-line label, both picked by the
 * attendance state's dynamic QR flag. The flag is read from a Compose State during composition, so
 * the content redraws when it changes.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.ui.viewmodels.AttendanceState

internal class DynamicQRButtonLabel(
    private val attendanceState: State<AttendanceState>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Shows the plain QR icon while dynamic QR is on and the scanner icon while it is off.
        Icon(
            if (attendanceState.value.isDynamicQREnabled) {
                Icons.Default.QrCode
            } else {
                Icons.Default.QrCodeScanner
            },
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Reads 'hide QR' when dynamic QR is on and 'show QR' when it is off.
        Text(
            text = if (attendanceState.value.isDynamicQREnabled) "إخفاء QR" else "عرض QR",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
