/*
 * Tapping the student who is already selected clears the selection, and tapping any other student
 * selects that student's barcode.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.StudentAttendance

private class ToggleStudentSelection(
    private val attendance: StudentAttendance,
    private val selectedStudentBarcode: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // A null barcode while nothing is selected matches null, so the selection stays null.
        selectedStudentBarcode.value = if (selectedStudentBarcode.value == attendance.student.barcode) {
            null
        } else {
            attendance.student.barcode
        }
    }
}
