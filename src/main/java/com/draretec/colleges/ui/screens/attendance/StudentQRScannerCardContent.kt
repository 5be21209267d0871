/*
 * Draws the card shown after a successful attendance scan. It has a green check icon, a bold
 * heading, detail rows for the last scanned course title and scan time, and a full-width button
 * that runs ScanAgainAction with the view model. The composable reads uiState.value while
 * composing, so it recomposes whenever the scanner state changes.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.draretec.colleges.ui.viewmodels.StudentScannerState
import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel

@Composable
fun ColumnScope.StudentQRScannerCardContent(uiState: androidx.compose.runtime.State<StudentScannerState>, viewModel: StudentScannerViewModel) {
    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The contentDescription is null, so accessibility services skip the icon and convey the
        // result through the heading text instead.
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(80.dp),
            tint = Color(0xFF4CAF50)
        )
        Spacer(Modifier.height(16.dp))
        Text("تم تسجيل حضورك بنجاح", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(16.dp))
        
        // Each row falls back to "-" when its state field is null, so the layout stays the same
        // before any scan data exists.
        DetailRow("المقرر", uiState.value.lastScannedCourseTitle ?: "-")
        DetailRow("وقت المسح", uiState.value.lastScannedTime ?: "-")
        
        Spacer(Modifier.height(24.dp))
        // A new ScanAgainAction is created on every recomposition and holds only the view model.
        Button(
            onClick = ScanAgainAction(viewModel),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp)
        ) {
            StudentQRScannerButtonLabel()
        }
    }
}
