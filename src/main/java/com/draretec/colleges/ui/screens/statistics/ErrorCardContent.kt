/*
 * Renders the error state of the statistics screen as a centred column: a warning icon, the error
 * message read from the shared StatisticsState, a divider and a fixed hint that a VPN may be
 * needed to reach the server. The caller passes the State object itself, so this content
 * recomposes whenever that state's value changes.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.draretec.colleges.ui.viewmodels.StatisticsState

@Suppress("FunctionName")
@Composable
internal fun ErrorCardContent(statisticsState: State<StatisticsState>) {
    Column(
        modifier = Modifier
            .padding(24.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Default.Error,
            contentDescription = "تحذير",
            modifier = Modifier.size(48.dp),
            tint = Color(0xFFFF9800) // لون برتقالي للتحذير
        )
        // Reading statisticsState.value here subscribes this composable to the state. A null
        // errorMessage falls back to a fixed Arabic "unknown error" text, so the line is never
        // left blank.
        Text(
            text = statisticsState.value.errorMessage ?: "خطأ غير معروف",
            color = Color.Red,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge.copy(
                textDirection = TextDirection.Rtl
            )
        )
        Divider()
        // Like the message above, this hint forces right-to-left direction so the Arabic text lays
        // out correctly whatever the device locale.
        Text(
            text = "ملاحظة: قد تحتاج إلى تشغيل VPN للوصول إلى الخادم",
            style = MaterialTheme.typography.bodyMedium.copy(
                textDirection = TextDirection.Rtl
            ),
            color = Color(0xFF666666), // Grey
            textAlign = TextAlign.Center
        )
    }
}
