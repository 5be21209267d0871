/*
 * Draws the export button's content from a shared flag: a small white spinner while isExporting is
 * true, otherwise a white download icon.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class ExportIndicator(
    private val isExporting: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading .value during composition subscribes this call to the state, so any write to the
        // flag recomposes it and swaps spinner and icon.
        if (isExporting.value) {
            // 24 dp is the Material icon's default size, so the slot keeps its size when the two
            // are swapped.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = Icons.Default.Download,
                contentDescription = "\u062a\u0635\u062f\u064a\u0631",
                tint = Color.White
            )
        }
    }
}
