/*
 * Shows the eye icon for blurring the time on the dynamic QR screen. A crossed-out eye shows while
 * isTimeBlurred is true, and an open eye shows otherwise. The icon only reads the flag. Reading
 * .value recomposes it whenever the holder changes, for example through DynamicQRBlurToggle.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class DynamicQRBlurIcon(
    private val isTimeBlurred: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (isTimeBlurred.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = "Toggle Time Visibility",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
