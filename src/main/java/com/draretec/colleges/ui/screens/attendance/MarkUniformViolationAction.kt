/*
 * Records a uniform violation for a student through the view model, then resets the selected
 * barcode to null so no student remains selected.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

internal class MarkUniformViolationAction(
    private val viewModel: AttendanceViewModel,
    private val selectedStudentBarcode: MutableState<String?>
) : (Student) -> Unit {
    override fun invoke(student: Student) {
        viewModel.markUniformViolation(student)
        selectedStudentBarcode.value = null
    }
}
