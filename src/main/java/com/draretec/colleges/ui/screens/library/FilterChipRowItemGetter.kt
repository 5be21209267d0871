/*
 * Returns the label at an index and throws when the index is outside items.
 */
package com.draretec.colleges.ui.screens.library

internal class FilterChipRowItemGetter(
    private val items: List<String>,
) : (Int) -> String {
    override fun invoke(index: Int): String = items[index]
}
