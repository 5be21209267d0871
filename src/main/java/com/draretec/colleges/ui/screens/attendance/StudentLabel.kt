/*
 * Builds a text label for an attendance entry from the barcode first, then the name, then an empty
 * string.
 */
package com.draretec.colleges.ui.screens.attendance

import com.draretec.colleges.data.models.StudentAttendance

internal object StudentLabel : (StudentAttendance) -> String {
    override fun invoke(attendance: StudentAttendance): String {
        return attendance.student.barcode ?: attendance.student.name ?: ""
    }
}
