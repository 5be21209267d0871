/*
 * Turns each emitted list of attendance sessions into ScannedLecture rows sorted newest first,
 * then writes those rows and the distinct course titles into the view model's UI state and asks
 * the view model to reapply its filters.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.local.database.AttendanceSessionEntity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.FlowCollector

internal class ScanHistoryCollector(private val viewModel: StudentScannerViewModel) : FlowCollector<List<AttendanceSessionEntity>> {
    override suspend fun emit(sessions: List<AttendanceSessionEntity>) {
        val mapped = sessions.sortedWith(SessionStartTimeComparator()).map { session: AttendanceSessionEntity ->
            val sid = session.scheduleId
            // A lecture counts as synced if either stored upload flag for its schedule id is true.
            val isUploaded = viewModel.preferencesManager.getBoolean("uploaded_$sid", false) ||
                    viewModel.preferencesManager.getBoolean("uploaded_local_$sid", false)
            val stageName = session.stageName
            // If reading the section names throws, the lecture falls back to having no section.
            val sectionNames = try { session.sectionNames } catch (_: Exception) { emptyList() }
            val sectionName = sectionNames.firstOrNull()
            // Uses a 12-hour clock with an AM/PM marker in the device's default time zone.
            val startStr = SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US).format(Date(session.startTime))
            
            ScannedLecture(
                id = sid,
                courseTitle = session.courseName,
                time = startStr,
                isSynced = isUploaded,
                departmentName = session.departmentName,
                stageName = stageName,
                sectionName = sectionName
            )
        }
        val courses = mapped.map { it.courseTitle }.distinct().sorted()
        
        viewModel._uiState.value = viewModel._uiState.value.copy(
            allScannedLectures = mapped,
            availableCourses = courses
        )
        // This runs after the state update so that filtering sees the new lecture list.
        viewModel.applyFilters()
    }
}
