/*
 * Removes a student through the view model, then resets the selected barcode to null so no student
 * stays selected after the action.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

internal class RemoveStudentAction(
    private val viewModel: AttendanceViewModel,
    private val selectedStudentBarcode: MutableState<String?>
) : (Student) -> Unit {
    override fun invoke(student: Student) {
        viewModel.removeStudent(student)
        selectedStudentBarcode.value = null
    }
}
