/*
 * Draws the background-toggle icon: a check circle while the white background is on and an info
 * icon otherwise. Reading the state in composition makes the icon redraw when the state changes.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PdfViewerWhiteIcon(isWhiteBackground: MutableState<Boolean>) {
    private val isWhiteBackground = isWhiteBackground
    @Composable
    operator fun invoke() {
        Icon(imageVector = if (isWhiteBackground.value) Icons.Default.CheckCircle else Icons.Default.Info,
            contentDescription = "تغيير العرض")
    }
}
