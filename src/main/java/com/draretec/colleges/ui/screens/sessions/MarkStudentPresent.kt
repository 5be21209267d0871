/*
 * A callback object built around one session and the add-student dialog flag. Given a chosen
 * student, it records them as present through the view model, then hides the dialog.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * تحديد الطالب كحاضر (دالة من فئة منفصلة)
 */
internal class MarkStudentPresent(
    private val viewModel: SessionsViewModel,
    private val session: Session,
    private val showAddStudentDialog: MutableState<Boolean>
) : (Student) -> Unit
{
    override fun invoke(student: Student)
    {
        // The student is identified by barcode. A null barcode is sent as an empty string, and the
        // call is still made.
        viewModel.markStudentAttendance(
            sessionId = session.id,
            studentId = student.barcode ?: "",
            status = "present"
        )
        // The dialog closes after the attendance request has been issued.
        setShowAddStudentDialog(showAddStudentDialog, false)
    }
}
