package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun CloseIcon(
    colorScheme: ColorScheme,
) {
    // Uses the error colour; the content description is what accessibility services announce.
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "إغلاق",
        tint = colorScheme.error
    )
}
