/*
 * Shows a Material close icon, tinted with the scheme's error color and labelled with a fixed
 * Arabic content description, as an object that can fill a `@Composable () -> Unit` slot.
 */
package com.draretec.colleges.ui.screens.export_sessions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

class ErrorCardCloseIcon(
    private val colorScheme: ColorScheme,
) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "إغلاق",
            tint = colorScheme.error
        )
    }
}
