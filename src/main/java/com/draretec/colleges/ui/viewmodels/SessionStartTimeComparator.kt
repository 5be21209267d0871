/*
 * Orders sessions newest first because the arguments are swapped, so a start time of 200 sorts
 * before 100.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.local.database.AttendanceSessionEntity

internal class SessionStartTimeComparator : Comparator<AttendanceSessionEntity> {
    override fun compare(a: AttendanceSessionEntity, b: AttendanceSessionEntity) =
        compareValues(b.startTime, a.startTime)
}
