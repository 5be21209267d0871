/*
 * UI state for one session's attendance screen. The defaults mean no session, no students, nothing
 * loading or exporting, no error and no export link.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Session
import com.draretec.colleges.data.models.SessionAttendance

data class SessionAttendanceState(
    val session: Session? = null,
    val students: List<SessionAttendance> = emptyList(),
    val isLoading: Boolean = false,
    val isExporting: Boolean = false,
    val errorMessage: String? = null,
    val exportUrl: String? = null
)
