/*
 * Fills a navigation-icon slot with a back-arrow button that runs the given callback, or draws
 * nothing when no callback exists.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackNavigationIcon(
    private val onBack: (() -> Unit)?,
) : @Composable () -> Unit {
    @Composable()
    override fun invoke() {
        // A null callback leaves the slot empty, so screens without a back action show no button.
        onBack?.let {
            IconButton(
                onClick = it,
                content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع") }
            )
        }
    }
}
