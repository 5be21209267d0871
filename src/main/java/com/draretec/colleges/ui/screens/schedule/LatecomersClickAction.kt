/*
 * Binds one schedule item to a latecomers callback so the pair can be passed as a no-argument
 * click handler.
 */
package com.draretec.colleges.ui.screens.schedule

import com.draretec.colleges.data.models.ScheduleItem

internal class LatecomersClickAction(
    private val onLatecomersClick: (ScheduleItem) -> Unit,
    private val scheduleItem: ScheduleItem
) : () -> Unit {
    override fun invoke() {
        onLatecomersClick(scheduleItem)
    }
}
