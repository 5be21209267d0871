/*
 * Draws the filter toggle's white icon from the showFilters flag: a close icon while filters are
 * shown, a filter-list icon otherwise, each with its own content description.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class FiltersIcon(
    private val showFilters: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The image and the description read the same flag, so they switch together on every
        // recomposition.
        Icon(
            imageVector = if (showFilters.value) Icons.Default.Close else Icons.Default.FilterList,
            contentDescription = if (showFilters.value) "\u0625\u063a\u0644\u0627\u0642 \u0627\u0644\u0641\u0644\u0627\u062a\u0631" else "\u0641\u062a\u062d \u0627\u0644\u0641\u0644\u0627\u062a\u0631",
            tint = Color.White
        )
    }
}
