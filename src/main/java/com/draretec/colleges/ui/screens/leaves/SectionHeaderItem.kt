/*
 * Draws the leave-history section header as a list item that takes no index, with a history icon
 * tinted in the colorScheme primary color.
 */
package com.draretec.colleges.ui.screens.leaves

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable

class SectionHeaderItem(
    private val colorScheme: ColorScheme
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionHeader("تاريخ الإجازات", Icons.Default.History, colorScheme.primary)
    }
}
