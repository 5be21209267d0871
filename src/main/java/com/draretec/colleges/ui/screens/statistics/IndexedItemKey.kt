/*
 * Turns an (index, course) key function into an index-only one by fetching the course at that
 * index.
 */
package com.draretec.colleges.ui.screens.statistics

import com.draretec.colleges.data.models.CourseStatistics

internal class IndexedItemKey(
    private val key: (Int, CourseStatistics) -> Any,
    private val items: List<CourseStatistics>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
