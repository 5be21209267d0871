/*
 * Builds the viewer's top-bar actions: share, background toggle, and zoom out and zoom in. Each
 * writes to state holders supplied by the screen, and no button shows until at least one page has
 * loaded.
 */
package com.draretec.colleges.ui.screens.library

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.io.File

internal class PdfViewerActions(pdfPages: MutableState<List<Bitmap>>, fileName: String, context: Context, file: File, errorMessage: MutableState<String>, isWhiteBackground: MutableState<Boolean>, zoomLevel: MutableState<Float>) {
    private val pdfPages = pdfPages
    private val fileName = fileName
    private val context = context
    private val file = file
    private val errorMessage = errorMessage
    private val isWhiteBackground = isWhiteBackground
    private val zoomLevel = zoomLevel
    @Composable
    operator fun RowScope.invoke() {
        if (pdfPages.value.isNotEmpty()) {
            // Share passes the file, its name and the errorMessage holder to shareFile.
            IconButton(onClick = { shareFile(fileName, context, file, errorMessage) }) {
                Icon(imageVector = Icons.Default.Share, contentDescription = null)
            }
            // remember keeps one lambda across recompositions. It reads the state when clicked, so
            // it always flips the current value.
            val toggleBackground = remember { { isWhiteBackground.value = !isWhiteBackground.value } }
            IconButton(onClick = toggleBackground) {
                PdfViewerWhiteIcon(isWhiteBackground)()
            }
            // Zoom goes down in steps of 0.25 to at least 0.5
            val zoomOut = remember { { zoomLevel.value = (zoomLevel.value - 0.25f).coerceAtLeast(0.5f) } }
            IconButton(onClick = zoomOut,
                enabled = zoomLevel.value > 0.5f) {
                Text("-")
            }
            // Zoom goes up in steps of 0.25 to at most 3.0
            val zoomIn = remember { { zoomLevel.value = (zoomLevel.value + 0.25f).coerceAtMost(3.0f) } }
            // Starting from 1.0, eight clicks reach 3.0, and the button is then disabled.
            IconButton(onClick = zoomIn,
                enabled = zoomLevel.value < 3.0f) {
                Text("+")
            }
        }
    }
}
