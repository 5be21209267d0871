/*
 * Turns a key function into an index-based key lookup for lazy lists, reading the lecture from the
 * captured list by position.
 */
package com.draretec.colleges.ui.screens.schedule

import com.draretec.colleges.data.local.database.LocalLectureEntity

internal class LocalLectureKeyMapper(
    private val key: (Any) -> Any,
    private val items: List<LocalLectureEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
