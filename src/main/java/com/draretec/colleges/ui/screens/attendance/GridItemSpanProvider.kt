/*
 * Adapts a span function that takes an item into the index-based span lambda of a lazy grid. Each
 * index is resolved against the held list, so the list must match the grid's item count.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class GridItemSpanProvider(private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan, private val items: List<*>) :
	(LazyGridItemSpanScope, Int) -> GridItemSpan {
	override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
		return span(scope, items[index])
	}
}
