/*
 * Turns a per-row key function into an index-based lookup over a fixed row list.
 */
package com.draretec.colleges.ui.screens.downloads

import com.draretec.colleges.ui.viewmodels.ExcelRowData

private class ExcelViewerItemKey(
    private val key: (ExcelRowData) -> Any?,
    private val items: List<ExcelRowData>
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
