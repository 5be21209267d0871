/*
 * Builds the schedule screen's list areas and controls: the day's lectures, the tab of locally
 * stored lectures, the day and course filter rows added to a LazyListScope, and small buttons and
 * chips. Each list takes weight(1f) in the enclosing column, so it fills the height that is left
 * over. Row content and keys come from factory objects built once per composition from the current
 * list and then called for each index. The filter chips share one MutableState<String?>, where
 * null means every course and "ACTIVE_SESSIONS" is a marker rather than a course name.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.local.database.LocalLectureEntity
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

/** The day's lectures as cards; the item click opens attendance, the second handler latecomers. */
@Composable
internal fun ColumnScope.showScheduleContent(
    daysWithLectures: List<Int>,
    selectedDay: Int,
    dayItems: List<ScheduleItem>,
    scheduleState: ScheduleState,
    viewModel: ScheduleViewModel,
    isStudent: Boolean,
    exportLauncher: ActivityResultLauncher<String>,
    attendanceViewModel: AttendanceViewModel,
    onItemClick: (ScheduleItem) -> Unit,
    onViewAttendanceImages: (ScheduleItem) -> Unit
) {
    // The empty state picks between two messages. With no days and no loaded schedule items it
    // reports no lectures at all; otherwise it reports none for the selected day.
    if (dayItems.isEmpty()) {
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            Text(if (daysWithLectures.isEmpty() && scheduleState.scheduleItems.isEmpty()) "لا توجد محاضرات" else "لا توجد محاضرات في هذا اليوم",
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Returning here keeps the LazyColumn out of composition when there is nothing to list.
        return
    }
    // Built from dayItems and called as content(this, index) for each row.
    val content = ScheduleItemContent(dayItems, viewModel, isStudent, exportLauncher, attendanceViewModel, onItemClick, onViewAttendanceImages)
    LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(16.dp)) {
        // Rows are keyed by item id, so a row keeps its remembered state when the list shifts.
        // LazyColumn throws on duplicate keys, so ids must be unique within the day.
        items(dayItems.size, key = ScheduleItemsKey({ it.id }, dayItems)) { content(this, it) }
    }
}

@Composable
internal fun ColumnScope.showLoadingIndicator() {
    // Takes the same weight(1f) slot as the lists, so the spinner is centred in the space a list
    // would fill.
    Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The local lectures tab: lectures kept in Room, filtered by course name. */
@Composable
internal fun ColumnScope.LocalLecturesView(
    viewModel: ScheduleViewModel,
    isStudent: Boolean,
    courseFilter: String?,
    exportLauncher: ActivityResultLauncher<String>,
    attendanceViewModel: AttendanceViewModel,
    onItemClick: (ScheduleItem) -> Unit,
    onViewAttendanceImages: (ScheduleItem) -> Unit
) {
    val localLectures by viewModel.localLectures.collectAsState()
    // Keyed on Unit, so the refresh runs once when this view enters composition and not when
    // courseFilter changes.
    LaunchedEffect(Unit) { refreshLocalLectures(viewModel) }
    // A null filter keeps every lecture; otherwise only exact name matches stay. For example, the
    // filter Math keeps Math but drops Math 2.
    val filtered = localLectures.filter { courseFilter == null || it.courseName == courseFilter }
    val content = LocalLectureItemContent(filtered, viewModel, isStudent, exportLauncher, attendanceViewModel, onItemClick, onViewAttendanceImages)
    val label = LocalLectureCountLabel(courseFilter, filtered, MaterialTheme.colorScheme)
    LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(16.dp)) {
        // The count label is the first list item; lecture rows follow it and receive indexes into
        // filtered.
        item { label(this) }
        // The key mapper casts each element to LocalLectureEntity, so filtered must contain only
        // those.
        items(filtered.size, key = LocalLectureKeyMapper({ (it as LocalLectureEntity).id }, filtered)) { content(this, it) }
    }
}

/**
 * Both tab variants build the same dayButtonsRow and differ only in the order of their parameters.
 */
internal fun LazyListScope.dayTabItems(daysWithLectures: List<Int>, selectedDay: MutableState<Int>, daysOfWeek: List<String>) =
    dayButtonsRow(daysWithLectures, daysOfWeek, selectedDay)(this)

internal fun LazyListScope.weekTabItems(daysWithLectures: List<Int>, daysOfWeek: List<String>, selectedDay: MutableState<Int>) =
    dayButtonsRow(daysWithLectures, daysOfWeek, selectedDay)(this)

internal fun LazyListScope.courseFilterItems(allCourses: List<String>, selectedCourseFilter: MutableState<String?>, shouldUseLocalCoursesForFilter: Boolean, realScheduleItems: List<ScheduleItem>) =
    CourseFilterRowContent(allCourses, selectedCourseFilter, shouldUseLocalCoursesForFilter, realScheduleItems)(this)

/** A hint that the row scrolls further. */
@Composable
internal fun ScrollHintArrow(modifier: Modifier = Modifier) {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null, modifier = modifier.alpha(0.4f))
}

internal fun Modifier.horizontalFadingEdge(): Modifier = this

@Composable
internal fun TabButton(title: String, isSelected: Boolean, onClick: () -> Unit) = DayButton(title, 0, isSelected, onClick)

@Composable
internal fun DayButton(dayName: String, dayIndex: Int, isSelected: Boolean, onClick: () -> Unit) {
    // Selection only swaps a filled button for an outlined one of the same shape; dayIndex is not
    // used.
    if (isSelected) Button(onClick = onClick, shape = RoundedCornerShape(12.dp)) { Text(dayName) }
    else OutlinedButton(onClick = onClick, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.outlinedButtonColors()) { Text(dayName) }
}

/** The chip that keeps only lectures with an active session. */
@Composable
internal fun FilterHeader(selectedCourseFilterState: MutableState<String?>) {
    // Tapping sets the marker again rather than toggling it off. The chip is cleared only when
    // another control writes the state, for example FilterAllChip, which sets null.
    FilterChip(selected = selectedCourseFilterState.value == "ACTIVE_SESSIONS", onClick = { selectedCourseFilterState.value = "ACTIVE_SESSIONS" },
        label = { Text("الجلسات النشطة") }, modifier = Modifier.padding(horizontal = 2.dp))
}

@Composable
internal fun FilterAllChip(selectedCourseFilterState: MutableState<String?>) {
    FilterChip(selected = selectedCourseFilterState.value == null, onClick = { selectedCourseFilterState.value = null }, label = { Text("الكل") })
}

@Composable
internal fun FilterChipLabel(count: Int, course: String) {
    // For course Math with count 12, the label reads Math (12).
    Text("$course ($count)")
}
