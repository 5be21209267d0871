/*
 * Builds the handler that marks one student absent.
 */
package com.draretec.colleges.ui.screens.sessions

import com.draretec.colleges.data.models.SessionAttendance
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * Returns a lambda, so nothing is marked until the caller invokes it.
 */
internal fun StudentAttendanceCardAbsentAction(
    viewModel: SessionsViewModel,
    sessionId: String,
    student: SessionAttendance
) = {
    viewModel.markStudentAttendance(sessionId, student.barcode, "absent")
}
