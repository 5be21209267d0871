/*
 * Draws the refresh button's content from a shared flag: a small white spinner while isRefreshing
 * is true, otherwise a white refresh icon. Reading the flag in composition makes the view follow
 * every change to it.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class RefreshIndicator(
    private val isRefreshing: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // This class only reads the flag and never writes it.
        if (isRefreshing.value) {
            // Same 24 dp size and 2 dp stroke as the export spinner, so both toolbar buttons look
            // alike while busy.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "\u062a\u062d\u062f\u064a\u062b",
                tint = Color.White
            )
        }
    }
}
