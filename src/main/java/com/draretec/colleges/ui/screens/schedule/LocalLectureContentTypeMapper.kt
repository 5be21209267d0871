/*
 * Turns a per-lecture content-type function into an index-based lookup for lazy lists, reading the
 * lecture from the captured list by position.
 */
package com.draretec.colleges.ui.screens.schedule

import com.draretec.colleges.data.local.database.LocalLectureEntity

internal class LocalLectureContentTypeMapper(
    private val contentType: (LocalLectureEntity) -> Any?,
    private val items: List<LocalLectureEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws.
        val lecture = items[index]
        return contentType(lecture)
    }
}
