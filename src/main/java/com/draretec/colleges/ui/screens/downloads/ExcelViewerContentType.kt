/*
 * Turns a per-row content-type function into the index-based lookup that LazyListScope.items
 * expects.
 */
package com.draretec.colleges.ui.screens.downloads

import com.draretec.colleges.ui.viewmodels.ExcelRowData

internal class ExcelViewerContentType(
    private val contentType: (ExcelRowData) -> Any?,
    private val items: List<ExcelRowData>
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
