package com.draretec.colleges.ui.screens.statistics

import com.draretec.colleges.data.models.CourseStatistics

// Every course row uses the default (null) content type.
internal class IndexedNoContentType(
    private val items: List<CourseStatistics>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is unused, but an out-of-range index still throws here.
        items[index]
        return null
    }
}
