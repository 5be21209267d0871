/*
 * Recomputes which local lectures currently have an active session by asking the schedule view
 * model about each lecture id, then writes the resulting id set into shared Compose state.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.data.local.database.LocalLectureEntity
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal suspend fun updateActiveLocalSessions(
    localLectures: State<List<LocalLectureEntity>>,
    model: ScheduleViewModel,
    activeLocalSessionIds: MutableState<Set<String>>
) {
    // Any exception stops the update and leaves the previous set in place; the exception message
    // is only printed to standard output.
    try {
        activeLocalSessionIds.value = localLectures.value
            .filter { lecture -> model.hasActiveSession(lecture.id) }
            .map { it.id }
            .toSet()
    } catch (e: Exception) {
        println("خطأ في تحديث قائمة الجلسات النشطة المحلية: ${e.message}")
    }
}
