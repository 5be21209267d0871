/*
 * Draws an arrow-back icon button, with no content description, that calls the supplied onBack
 * callback when tapped.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class PdfViewerBackButton(onBack: () -> Unit) {
    private val onBack = onBack
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            Icon(imageVector = Icons.Default.ArrowBack, contentDescription = null)
        }
    }
}
