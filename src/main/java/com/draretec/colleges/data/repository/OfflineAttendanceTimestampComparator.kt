/*
 * Orders offline attendance records by ascending timestamp: compareValues goes negative when a is
 * earlier, so sorting puts the oldest first.
 */
package com.draretec.colleges.data.repository

import com.draretec.colleges.data.models.OfflineExamAttendanceRecord

class OfflineAttendanceTimestampComparator : Comparator<OfflineExamAttendanceRecord> {
    override fun compare(
        a: OfflineExamAttendanceRecord,
        b: OfflineExamAttendanceRecord
    ): Int = compareValues(a.timestamp, b.timestamp)
}
