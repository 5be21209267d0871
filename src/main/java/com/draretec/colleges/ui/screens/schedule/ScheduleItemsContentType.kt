/*
 * Maps a list index to the content type the given function returns for the item there.
 */
package com.draretec.colleges.ui.screens.schedule

import com.draretec.colleges.data.models.ScheduleItem

internal class ScheduleItemsContentType(
    private val contentType: (ScheduleItem) -> Any?,
    private val items: List<ScheduleItem>
    ) : (Int) -> Any? {
        override fun invoke(index: Int) = contentType(items[index])
    }
