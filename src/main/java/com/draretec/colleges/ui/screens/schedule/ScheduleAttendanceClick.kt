/*
 * Binds one schedule item to an attendance callback, making a no-argument handler that passes that
 * item.
 */
package com.draretec.colleges.ui.screens.schedule

import com.draretec.colleges.data.models.ScheduleItem

internal class ScheduleAttendanceClick(
    private val onAttendanceClick: (ScheduleItem) -> Unit,
    private val item: ScheduleItem
    ) : () -> Unit {
        override fun invoke() {
            onAttendanceClick(item)
        }
    }
