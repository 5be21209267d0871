/*
 * Draws the inside of a row-based button that shows the current scan mode: an icon, then a bold
 * single-line label. Both are chosen from the isRFIDMode flag in the UI state. Because it is a
 * RowScope extension, it can only be called from Row-scoped content.
 */
package com.draretec.colleges.ui.screens.exams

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
import com.draretec.colleges.ui.viewmodels.ExamAttendanceUiState

@Suppress("ktlint:standard:function-naming")
internal class RfidModeButtonContent(
    private val uiState: State<ExamAttendanceUiState>,
) {

    /**
     * Reading uiState.value during composition makes this content recompose when the state
     * changes, so the icon and label switch together.
     */
    @Composable
    operator fun RowScope.invoke() {
        Icon(
            imageVector = if (uiState.value.isRFIDMode) {
                Icons.Default.Nfc
            } else {
                Icons.Default.QrCode
            },
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        // Puts a fixed 8 dp gap between the 18 dp icon and the text.
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = if (uiState.value.isRFIDMode) {
                "NFC/RFID"
            } else {
                "تفعيل RFID"
            },
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}
