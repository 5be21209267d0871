/*
 * Marks each selected student present in one session, then clears the selection and closes. The
 * busy flag is raised before the loop and lowered after it. Students are taken in list order, so
 * any selected barcode missing from the list is skipped.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

internal class AddSelectedStudentsAction(
    private val onDismiss: () -> Unit,
    private val isAddingAllState: MutableState<Boolean>,
    private val studentsState: MutableState<List<Student>>,
    private val selectedStudentsState: MutableState<Set<String>>,
    private val viewModel: SessionsViewModel,
    private val sessionId: String
) : () -> Unit {
    override fun invoke() {
        isAddingAllState.value = true
        // Mark every student whose barcode is selected, in list order
        studentsState.value
            .filter { selectedStudentsState.value.contains(it.barcode) }
            .forEach {
                viewModel.markStudentAttendance(sessionId, it.barcode ?: "", "present")
            }
        // Emptying the selection after the loop sets the label's count back to zero before the
        // dialog closes.
        selectedStudentsState.value = emptySet()
        isAddingAllState.value = false
        onDismiss()
    }
}
