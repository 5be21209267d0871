/*
 * Renders one schedule card for a list position. It looks up the item by index and hands it to
 * ScheduleCard, together with the shared view models, the role flag, the export launcher and click
 * handlers bound to that item.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal class ScheduleItemContent(
    private val items: List<ScheduleItem>,
    private val viewModel: ScheduleViewModel,
    private val isStudent: Boolean,
    private val exportLauncher: ActivityResultLauncher<String>,
    private val attendanceViewModel: AttendanceViewModel,
    private val onAttendanceClick: (ScheduleItem) -> Unit,
    private val onLatecomersClick: (ScheduleItem) -> Unit
    ) {
        @Composable
        operator fun invoke(scope: LazyItemScope, index: Int) = run {
            // Throws if index lies outside items, so callers must pass indices below items.size.
            val item = items[index]
            ScheduleCard(
                item = item,
                viewModel = viewModel,
                isStudent = isStudent,
                exportLauncher = exportLauncher,
                attendanceViewModel = attendanceViewModel,
                onAttendanceClick = remember(onAttendanceClick, item) { ScheduleAttendanceClick(onAttendanceClick, item) },
                onLatecomersClick = remember(onLatecomersClick, item) { ScheduleLatecomersClick(onLatecomersClick, item) }
            )
        }
    }
