/*
 * Turns a per-leave content-type function into an index lookup over student items, and an index
 * out of range throws.
 */
package com.draretec.colleges.ui.screens.leaves

import com.draretec.colleges.data.models.StudentLeave

class StudentContentTypeAt(
    private val contentType: (StudentLeave) -> Any?,
    private val items: List<StudentLeave>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
