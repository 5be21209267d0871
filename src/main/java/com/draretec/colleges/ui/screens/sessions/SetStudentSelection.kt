/*
 * Sets one student's membership in a shared set of selected barcodes from a flag, so it can be
 * used directly as a (Boolean) -> Unit change callback.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Student

private class SetStudentSelection(
    private val student: Student,
    private val selectedStudents: MutableState<Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        // Students without a barcode are ignored and never selected. Adding a barcode that is
        // already present, or removing one that is absent, leaves the set's contents unchanged.
        student.barcode?.let { barcode ->
            selectedStudents.value = if (selected) selectedStudents.value + barcode else selectedStudents.value - barcode
        }
    }
}
