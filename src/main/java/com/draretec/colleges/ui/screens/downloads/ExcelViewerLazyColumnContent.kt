/*
 * Builds the lazy list body, with one item for each filtered row, each drawn by ExcelViewerRowItem
 * with the shared column width.
 */
package com.draretec.colleges.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp

import com.draretec.colleges.ui.viewmodels.ExcelViewerState

internal class ExcelViewerLazyColumnContent(
    private val excelState: State<ExcelViewerState>,
    private val columnWidth: MutableState<Dp>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Reads the filtered list once, so the count, content type and item lambdas all index the
        // same list.
        val items = excelState.value.filteredSheetData
        // With key null, items are keyed by position; the content-type lookup returns null for
        // every row.
        lazyListScope.items(
            count = items.size,
            key = null,
            contentType = ExcelViewerContentType(ExcelViewerNoContentType, items),
            itemContent = { index -> ExcelViewerRowItem(items, columnWidth, index) }
        )
    }
}
