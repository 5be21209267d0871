/*
 * Draws a fixed cloud download icon in the scheme's primary color. It is packaged as a composable
 * lambda so it can fill an icon slot, and it holds no state.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon

internal class CloudDownloadIcon(
    private val colorScheme: ColorScheme
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Default.CloudDownload,
            contentDescription = "استرداد النسخة الاحتياطية",
            tint = colorScheme.primary
        )
    }

}
