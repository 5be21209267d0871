/*
 * Draws the export button's content in a row: a small white spinner while statisticsState reports
 * exporting, or a download icon otherwise, then a gap and fixed label text.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.draretec.colleges.ui.viewmodels.StatisticsState

/**
 * Label for the export button (spinner or download icon).
 */
internal class ExportIndicatorLabel(
    private val statisticsState: StatisticsState
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The flag is read at composition time, so the label only changes when this composable
        // recomposes with a new value.
        if (statisticsState.isExporting) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White)
        } else {
            // The null content description leaves the icon out of accessibility text, and the
            // label text that follows names the action.
            Icon(Icons.Default.Download, null, modifier = Modifier.size(16.dp))
        }
        Spacer(modifier = Modifier.width(4.dp))
        Text("تصدير")
    }
}
