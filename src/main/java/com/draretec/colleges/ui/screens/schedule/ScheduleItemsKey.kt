/*
 * Maps a list index to the key the given function computes for that item.
 */
package com.draretec.colleges.ui.screens.schedule

import com.draretec.colleges.data.models.ScheduleItem

internal class ScheduleItemsKey(
    private val key: (ScheduleItem) -> Any,
    private val items: List<ScheduleItem>
    ) : (Int) -> Any {
        override fun invoke(index: Int) = key(items[index])
    }
