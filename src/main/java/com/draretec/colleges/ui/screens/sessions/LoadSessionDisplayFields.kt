/*
 * Copies the course name, section name, lecture number and stage name from the attendance state's
 * session into four display states, writing each one through its own setter helper.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionAttendanceState

/**
 * تحميل معلومات الجلسة لعرضها
 */
private fun loadSessionDisplayFields(
    attendanceState: SessionAttendanceState,
    displayCourseName: MutableState<String>,
    displaySectionName: MutableState<String>,
    displayLectureNumber: MutableState<Int>,
    displayStageName: MutableState<String>
)
{
    // If the state holds no session yet, all four display states keep their current values rather
    // than being cleared or reset to defaults.
    attendanceState.session?.let { session ->
        setDisplayCourseName(displayCourseName, session.courseName)
        setDisplaySectionName(displaySectionName, session.sectionName)
        setDisplayLectureNumber(displayLectureNumber, session.lectureNumber)
        setDisplayStageName(displayStageName, session.stageName)
    }
}
