/*
 * Draws the filter toggle icon in white, showing a close icon while filters are visible and a
 * filter list icon otherwise.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class SessionsScreenFilterIcon(
    private val showFilters: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading showFilters.value during composition makes the icon recompose whenever the
        // toggle action flips that state.
        Icon(
            imageVector = if (showFilters.value) Icons.Default.Close else Icons.Default.FilterList,
            contentDescription = "الفلاتر",
            tint = Color.White,
        )
    }
}
