/*
 * Draws one chip of a lazy row. The chip is shown selected when its index equals selectedIndex,
 * and a click reports that index back through onItemSelected.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class FilterChipRowItem(
    private val selectedIndex: Int,
    private val onItemSelected: (Int) -> Unit,
    private val items: List<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val selected = index == selectedIndex
        // Keyed on the callback and the index, so the click lambda is kept across recompositions
        // and rebuilt only when either of them changes.
        val onClick = remember(onItemSelected, index) { { onItemSelected(index) } }

        // items[index] throws when index is outside items, so the row's item count must match the
        // list size.
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { Text(items[index], maxLines = 1) },
            modifier = Modifier.padding(vertical = 4.dp)
        )
    }
}
