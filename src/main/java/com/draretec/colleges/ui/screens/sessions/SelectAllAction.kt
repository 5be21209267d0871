/*
 * Toggles the selection. When allSelected is true it empties the set. Otherwise the set becomes
 * exactly the filtered students' barcodes, and earlier picks outside that list are dropped.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Student

internal class SelectAllAction(
    private val allSelected: Boolean,
    private val filteredStudentsForSelectAll: List<Student>,
    private val selectedStudentsState: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        if (allSelected) {
            selectedStudentsState.value = emptySet()
        } else {
            selectedStudentsState.value =
                filteredStudentsForSelectAll.mapNotNull { it.barcode }.toSet()
        }
    }
}
