/*
 * Turns a per-leave content-type function into an index lookup over items, and an index outside
 * items throws.
 */
package com.draretec.colleges.ui.screens.leaves

import com.draretec.colleges.data.models.PendingLeave

class PendingContentTypeAt(
    private val contentType: (PendingLeave) -> Any?,
    private val items: List<PendingLeave>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
