/*
 * Draws the icon and short label for the dynamic-QR toggle row. Both are chosen from the same
 * isDynamicQREnabled flag, so they always switch together: a hide-QR label when the flag is on and
 * a dynamic-QR label when it is off.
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

/**
 * Holds the State object rather than a copied value. Each read in invoke happens during
 * composition, so a change to the flag recomposes the icon and the text.
 */
private class DynamicQrIconContent(
    private val attendanceState: State<AttendanceState>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // A null contentDescription leaves the icon unannounced; the label next to it carries the
        // meaning.
        Icon(
            imageVector = if (attendanceState.value.isDynamicQREnabled) Icons.Default.QrCode else Icons.Default.QrCodeScanner,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        // The 8dp gap separates the 18dp icon from the label.
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = if (attendanceState.value.isDynamicQREnabled) "إخفاء QR" else "QR ديناميكي",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
