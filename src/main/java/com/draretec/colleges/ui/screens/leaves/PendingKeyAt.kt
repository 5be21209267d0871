/*
 * Maps a list index to the key of the pending leave at that position.
 */
package com.draretec.colleges.ui.screens.leaves

import com.draretec.colleges.data.models.PendingLeave

class PendingKeyAt(
    private val key: (PendingLeave) -> Any,
    private val items: List<PendingLeave>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
