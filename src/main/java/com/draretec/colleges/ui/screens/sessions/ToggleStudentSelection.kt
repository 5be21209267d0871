/*
 * Flips one student's membership in the shared barcode set. The direction comes from the
 * isSelected flag captured at construction, not from what the set holds now.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Student

private class ToggleStudentSelection(
    private val student: Student,
    private val isSelected: Boolean,
    private val selectedStudents: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // A null barcode makes this a no-op. With a stale flag, for example isSelected true after
        // the barcode is already gone, nothing is removed and the set's contents stay the same.
        student.barcode?.let { barcode ->
            selectedStudents.value =
                if (isSelected) selectedStudents.value - barcode else selectedStudents.value + barcode
        }
    }
}
