/*
 * Draws the attendance scanning screen: a full-size barcode scanner with an error card and a
 * success or warning card laid over its top edge. The class keeps no state of its own. Every value
 * comes from State holders the caller owns, and reading their .value inside invoke makes the
 * screen recompose when the caller changes them. Dismissing the scanner goes through
 * CloseScannerAction, which gets the same showingScanner holder the caller passed in.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.draretec.colleges.ui.components.BarcodeScannerView
import com.draretec.colleges.ui.viewmodels.AttendanceState
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

class AttendanceViewContent(
    private val viewModel: AttendanceViewModel,
    private val showingScanner: MutableState<Boolean>,
    private val attendanceState: State<AttendanceState>,
    private val showSuccessMessage: MutableState<Boolean>,
    private val successMessageText: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The dismiss action is wrapped in remember, so one instance lives across
            // recompositions. The student names are mapped again from the current state on every
            // recomposition.
            BarcodeScannerView(
                onDismiss = remember { CloseScannerAction(showingScanner) },
                studentNames = attendanceState.value.studentAttendances.map { it.student.name },
                viewModel = viewModel
            )
            // The error card shows only while errorMessage is non-null and goes away once the
            // state clears it.
            attendanceState.value.errorMessage?.let { err ->
                Card(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(16.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    ErrorMessageContent(err)
                }
            }
            if (showSuccessMessage.value) {
                // This text is the fallback when the success flag is set but no message text was
                // given.
                val msg = successMessageText.value ?: "تم تسجيل الطالب"
                // Messages about an already recorded student get the warning style
                val isPreviouslyPresent = msg.contains("مسبق") || msg.contains("بالفعل")
                // A single boolean picks the text color, the background and the icon, so all three
                // always agree with each other.
                val txtColor = if (isPreviouslyPresent) Color(0xFFFF9800) else Color(0xFF4CAF50)
                val bgColor = if (isPreviouslyPresent) Color(0xFFFFF3E0) else Color(0xFFE8F5E8)
                val icon = if (isPreviouslyPresent) Icons.Filled.Warning else Icons.Filled.CheckCircle
                // The 72 dp top padding puts this card lower than the error card, which sits at 16
                // dp. Both cards can show at the same time.
                Card(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 72.dp)
                        .padding(horizontal = 16.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = bgColor),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) { SuccessMessageContent(icon, txtColor, msg) }
            }
        }
    }
}
