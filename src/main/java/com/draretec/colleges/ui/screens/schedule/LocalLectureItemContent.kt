/*
 * Renders one local lecture as a schedule card inside a lazy list. The lecture at the given index
 * is converted by the schedule view model into a ScheduleItem. That item, the view models, the
 * export launcher and the role flag are passed on to ScheduleCard. The attendance and latecomers
 * callbacks are wrapped so each click reports this card's item.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.draretec.colleges.data.local.database.LocalLectureEntity
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal class LocalLectureItemContent(
    private val items: List<LocalLectureEntity>,
    private val viewModel: ScheduleViewModel,
    private val isStudent: Boolean,
    private val exportLauncher: ActivityResultLauncher<String>,
    private val attendanceViewModel: AttendanceViewModel,
    private val onAttendanceClick: (ScheduleItem) -> Unit,
    private val onLatecomersClick: (ScheduleItem) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope, itemIndex: Int) {
        // The index must be valid for the captured list, or this throws.
        val localLecture = items[itemIndex]
        // The conversion runs on every recomposition. The result also serves as a remember key
        // below, so a changed item rebuilds both click handlers.
        val scheduleItem = viewModel.toScheduleItem(localLecture)
        ScheduleCard(
            item = scheduleItem,
            viewModel = viewModel,
            isStudent = isStudent,
            exportLauncher = exportLauncher,
            attendanceViewModel = attendanceViewModel,
            onAttendanceClick = remember(onAttendanceClick, scheduleItem) {
                AttendanceClickAction(onAttendanceClick, scheduleItem)
            },
            onLatecomersClick = remember(onLatecomersClick, scheduleItem) {
                LatecomersClickAction(onLatecomersClick, scheduleItem)
            }
        )
    }
}
