/*
 * Draws one list row by finding it at index and passing it, its header flag and the current column
 * width to ExcelRowView.
 */
package com.draretec.colleges.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

import com.draretec.colleges.ui.viewmodels.ExcelRowData

@Composable
internal fun LazyItemScope.ExcelViewerRowItem(
    items: List<ExcelRowData>,
    columnWidth: MutableState<Dp>,
    index: Int
) {
    val row = items[index]
    // Reading columnWidth.value here makes this item recompose when the width buttons change it.
    ExcelRowView(row, row.isHeader, columnWidth.value)
}
