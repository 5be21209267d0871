/*
 * Draws the schedule screen: a header with role-dependent action buttons, optional tabs, day and
 * course filter chips, the filtered schedule or the local lectures list, an error card, and the
 * dialogs layered after the main box. Every piece of UI state is a Compose State handed in by the
 * caller, so reads during composition subscribe this screen to recomposition and the click
 * handlers change the screen only by writing those states. Schedule data flows from scheduleState
 * through a day, course and completion filter into showScheduleContent. Attendance, restore and
 * backup actions go through the view models and the restore and backup helper functions, whose
 * results drive the dialogs at the end of invoke.
 */
package com.draretec.colleges.ui.screens.schedule

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.screens.attendance.AttendanceView
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every field is either a fixed flag computed by the caller or a State
 * owned outside, so a new instance can be built on each recomposition without losing anything.
 * isStudent, shouldShowTabs and shouldShowLocalLecturesOnly pick which header buttons, chip rows
 * and content branches appear. selectedTab, selectedDay, selectedCourseFilter and
 * showCompletedItems are the filter inputs. The restore and backup states are shared between the
 * header buttons that start those flows and the dialogs that report on them.
 */
@OptIn(androidx.compose.material.ExperimentalMaterialApi::class)
class ScheduleScreenContent(
    private val pullRefreshState: PullRefreshState,
    private val viewModel: ScheduleViewModel,
    private val colorScheme: ColorScheme,
    private val shouldShowTabs: Boolean,
    private val isStudent: Boolean,
    private val daysWithLectures: List<Int>,
    private val shouldUseLocalCoursesForFilter: Boolean,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val attendanceViewModel: AttendanceViewModel,
    private val shouldShowLocalLecturesOnly: Boolean,
    private val selectedTab: MutableState<Int>,
    private val showCreateLectureDialog: MutableState<Boolean>,
    private val showRestoreDialog: MutableState<Boolean>,
    private val restoreCourses: MutableState<List<AttendanceUploadManager.BackupCourseInfo>>,
    private val isLoadingRestoreCourses: MutableState<Boolean>,
    private val isBackupLoading: MutableState<Boolean>,
    private val isBackupSuccess: MutableState<Boolean>,
    private val backupMessage: MutableState<String>,
    private val showBackupAlert: MutableState<Boolean>,
    private val showCompletedItems: MutableState<Boolean>,
    private val selectedDay: MutableState<Int>,
    private val daysOfWeek: List<String>,
    private val scheduleState: State<ScheduleState>,
    private val localCourseNames: MutableState<List<String>>,
    private val selectedCourseFilter: MutableState<String?>,
    private val activeSessionIds: MutableState<Set<String>>,
    private val coroutineScope: CoroutineScope,
    private val selectedScheduleItem: MutableState<ScheduleItem?>,
    private val showingAttendanceView: MutableState<Boolean>,
    private val isRefreshing: MutableState<Boolean>,
    private val showingAttendanceFiles: MutableState<Boolean>,
    private val students: State<List<Student>>,
    private val selectedRestoreCourse: MutableState<AttendanceUploadManager.BackupCourseInfo?>,
    private val selectedRestoreFile: MutableState<AttendanceUploadManager.BackupFileInfo?>,
    private val isRestoring: MutableState<Boolean>,
    private val isRestoreSuccess: MutableState<Boolean>,
    private val restoreMessage: MutableState<String>,
    private val showRestoreResult: MutableState<Boolean>,
    private val restoreFiles: MutableState<List<AttendanceUploadManager.BackupFileInfo>>,
    private val isLoadingRestoreFiles: MutableState<Boolean>
) {

    // Being an operator, invoke lets the caller use an instance like a composable, e.g.
    // content(padding). The Box holds the scrolling column plus the pull-to-refresh indicator.
    // Everything after the Box is a dialog or overlay shown only while its flag state is true, so
    // closing one means setting that flag back to false.
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // A card's attendance and latecomers buttons open the attendance view only when no other
        // lecture has an active session.
        val onItemClick = attendanceClickHandler(coroutineScope, viewModel, selectedScheduleItem, showingAttendanceView)
        val onViewAttendanceImages = latecomersClickHandler(coroutineScope, viewModel, selectedScheduleItem, showingAttendanceView)
        // The pullRefresh modifier feeds drag gestures into pullRefreshState, the same state the
        // PullRefreshIndicator at the end of this Box reads, so gesture and indicator stay in
        // step. Using a Box rather than a Column is what lets the indicator float over the content
        // at TopCenter.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            // statusBarsPadding comes before background, so the inset area above the header is
            // left unpainted and only the region below the status bar gets the theme background.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .background(colorScheme.background),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // ====== Top Header ======
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Fixed screen title; the action buttons sit at the opposite end because the
                    // enclosing row uses SpaceBetween.
                    Text(
                        text = "الجدول الدراسي",
                        color = colorScheme.onSurface,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // The buttons in this row have independent conditions, so a student may see
                    // none of them while an admin on the local tab sees up to three.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The create-lecture button needs attendance rights, plus either the
                        // local-lectures tab (index 1) or the local-only mode. Example:
                        // canTakeAttendance true, selectedTab 0, local-only false gives no button.
                        if (viewModel.canTakeAttendance() && (selectedTab.value == 1 || shouldShowLocalLecturesOnly)) {
                            // Only raises showCreateLectureDialog; the CreateLocalLectureDialog
                            // further down reads that flag and is responsible for lowering it
                            // through its dismiss callback.
                            Button(
                                onClick = { showCreateLectureDialog.value = true },
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF4CAF50),
                                    contentColor = Color.White
                                ),
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
                            ) {
                                // The icon has a null contentDescription and the button has no
                                // text, so accessibility services get no label for it.
                                Icon(
                                    imageVector = Icons.Default.Add,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                        }

                        // زر الاستعادة (للمسؤولين فقط)
                        if (!isStudent) {
                            // openRestoreDialog runs on every recomposition, and the lambda it
                            // returns becomes the click handler. It receives the dialog flag plus
                            // the course-list and loading states that the restore AlertDialog
                            // further down reads.
                            IconButton(
                                onClick = openRestoreDialog(viewModel, showRestoreDialog, restoreCourses, isLoadingRestoreCourses)
                            ) {
                                // A null contentDescription leaves this icon-only button with no
                                // label for accessibility services.
                                Icon(
                                    imageVector = Icons.Default.Refresh,
                                    contentDescription = null,
                                    tint = colorScheme.primary
                                )
                            }
                        }

                        // زر التفريغ السحابي (للمسؤولين فقط)
                        if (!isStudent) {
                            // startCloudBackup is evaluated during composition and returns the
                            // click handler. The four states it receives are the ones this button
                            // and the backup result AlertDialog read: the loading flag, the
                            // success flag, the message and the alert flag.
                            IconButton(
                                onClick = startCloudBackup(viewModel, isBackupLoading, isBackupSuccess, backupMessage, showBackupAlert)
                            ) {
                                // While isBackupLoading is true the button shows a 20dp spinner in
                                // place of the share icon, so the button's look follows the
                                // backup's progress without any extra state.
                                if (isBackupLoading.value) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(20.dp),
                                        color = colorScheme.primary,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    // Icon shown when no backup is running; it has no
                                    // contentDescription.
                                    Icon(
                                        imageVector = Icons.Default.Share,
                                        contentDescription = null,
                                        tint = colorScheme.primary
                                    )
                                }
                            }
                        }

                        // زر إظهار/إخفاء المواد المكتملة (للمسؤولين فقط)
                        if (!isStudent && !shouldShowLocalLecturesOnly && (isStudent || selectedTab.value == 0)) {
                            // Toggles showCompletedItems, which only affects filteredScheduleItems
                            // below; the course chip list ignores it. The on state uses the
                            // primary container, 6dp elevation and no border; the off state uses
                            // surfaceVariant, 2dp elevation and a 1dp outline border, so the
                            // current setting is visible at a glance.
                            Card(
                                onClick = { showCompletedItems.value = !showCompletedItems.value },
                                modifier = Modifier.size(44.dp),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = if (showCompletedItems.value) colorScheme.primary else colorScheme.surfaceVariant
                                ),
                                elevation = CardDefaults.cardElevation(
                                    defaultElevation = if (showCompletedItems.value) 6.dp else 2.dp
                                ),
                                border = BorderStroke(
                                    if (showCompletedItems.value) 0.dp else 1.dp,
                                    colorScheme.outline
                                )
                            ) {
                                // The Box fills the 44dp card so the check icon is centred
                                // regardless of the Card's internal column layout.
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The tint switches along with the card colour, onPrimary when
                                    // on and onSurfaceVariant when off, so the icon keeps contrast
                                    // against its background.
                                    Icon(
                                        imageVector = Icons.Default.Check,
                                        contentDescription = null,
                                        tint = if (showCompletedItems.value) colorScheme.onPrimary else colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                        }
                    }
                }

                // ====== Tab selector ======
                if (shouldShowTabs) {
                    // The tabs only write selectedTab: 0 is the timetable and 1 is local lectures.
                    // That index also gates the create button, the completed-items toggle, the
                    // main content branch, the admin week row and the loading section, so adding a
                    // tab means revisiting each of those conditions.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Index 0 selects the timetable view; isSelected is worked out from
                            // the shared state rather than kept locally.
                            TabButton(
                                title = "الجدول الدراسي",
                                isSelected = selectedTab.value == 0,
                                onClick = { selectedTab.value = 0 }
                            )

                            // Index 1 selects the local lectures view, and shows the
                            // create-lecture button when attendance rights allow.
                            TabButton(
                                title = "المحاضرات المحلية",
                                isSelected = selectedTab.value == 1,
                                onClick = { selectedTab.value = 1 }
                            )
                        }

                        // A faint divider (outline at 20% alpha) separates the tabs from the chip
                        // rows below.
                        HorizontalDivider(
                            thickness = 1.dp,
                            color = colorScheme.outline.copy(alpha = 0.2f)
                        )
                    }
                }

                // ====== Day selector for students ======
                if (isStudent && daysWithLectures.isNotEmpty()) {
                    // Students get a scrollable day row listing only the days in daysWithLectures.
                    // The row is left out entirely when that list is empty, and then selectedDay
                    // keeps whatever value it already had.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        // horizontalFadingEdge fades the row's edges. Its 12dp bottom padding is
                        // the same as the arrow's below, so the arrow lines up with the chips and
                        // not with the padded area.
                        LazyRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 12.dp)
                                .horizontalFadingEdge(),
                            contentPadding = PaddingValues(horizontal = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Adds one chip per lecture day; choosing a chip writes selectedDay,
                            // which re-runs the day match in filteredScheduleItems.
                            dayTabItems(daysWithLectures, selectedDay, daysOfWeek)
                        }
                        // The hint arrow is drawn over the row's end edge because both share the
                        // Box, and it is not linked to the actual scroll position.
                        ScrollHintArrow(
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .padding(end = 8.dp, bottom = 12.dp)
                        )
                    }
                }

                // ====== Course filter ======
                if (!isStudent) {
                    // The candidate items for the course list drop finished items unless
                    // shouldShowEvenIfCompleted allows them. This does not depend on
                    // showCompletedItems, so toggling completed items never adds or removes course
                    // chips.
                    val realScheduleItems = scheduleState.value.scheduleItems.filter { !it.isDone || it.shouldShowEvenIfCompleted() }
                    // The chip titles come from either the local course names or the distinct
                    // titles in the current schedule. Example: titles ["Physics", "Algebra",
                    // "Physics"] give ["Algebra", "Physics"].
                    val allCourses = if (shouldUseLocalCoursesForFilter) {
                        localCourseNames.value.sorted()
                    } else {
                        realScheduleItems.map { it.courseTitle }.distinct().sorted()
                    }

                    // With no courses the whole filter row and its arrow are skipped, but
                    // selectedCourseFilter keeps its last value and still filters the items below.
                    if (allCourses.isNotEmpty()) {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                            LazyRow(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 12.dp)
                                    .horizontalFadingEdge(),
                                contentPadding = PaddingValues(horizontal = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // Receives realScheduleItems along with the titles, plus the flag
                                // that says which source the titles came from; a chip tap writes
                                // selectedCourseFilter.
                                courseFilterItems(allCourses, selectedCourseFilter, shouldUseLocalCoursesForFilter, realScheduleItems)
                            }
                            ScrollHintArrow(
                                modifier = Modifier
                                    .align(Alignment.CenterEnd)
                                    .padding(end = 8.dp, bottom = 12.dp)
                            )
                        }
                    }
                }

                // ====== Filtered Schedule Items ======
                val filteredScheduleItems = scheduleState.value.scheduleItems.filter { item ->
                    val matchesDay = item.weekday == selectedDay.value
                    // A null filter matches every course. The sentinel "ACTIVE_SESSIONS" switches
                    // from title matching to membership in activeSessionIds; any other value must
                    // equal courseTitle exactly.
                    val matchesCourse = if (selectedCourseFilter.value == null) {
                        true
                    } else if (selectedCourseFilter.value == "ACTIVE_SESSIONS") {
                        // Matching is by item id. Example: activeSessionIds {"a1"} keeps only the
                        // item whose id is "a1", whatever its title.
                        activeSessionIds.value.contains(item.id)
                    } else {
                        // Plain string equality, so a case or whitespace difference between the
                        // chip title and courseTitle hides the item.
                        item.courseTitle == selectedCourseFilter.value
                    }
                    // فلترة المواد المكتملة
                    val showBasedOnCompleted = showCompletedItems.value || !item.isDone || item.shouldShowEvenIfCompleted()

                    // All three tests must pass. Example: selectedDay 3, filter "Algebra",
                    // showCompletedItems false; an Algebra item on weekday 3 that isDone, with
                    // shouldShowEvenIfCompleted false, is hidden. Turning on the completed toggle
                    // shows it again.
                    matchesDay && matchesCourse && showBasedOnCompleted
                }

                // ====== Main Content ======
                // The timetable itself (students, and tab 0) is drawn once, by the loading/content
                // section below the week row; here only the local lectures view is chosen.
                if (!isStudent && (shouldShowLocalLecturesOnly || selectedTab.value != 0)) {
                    // Local lectures receive only the course filter. The day and completed-item
                    // filtering in filteredScheduleItems does not reach this view.
                    LocalLecturesView(
                        viewModel = viewModel,
                        isStudent = isStudent,
                        courseFilter = selectedCourseFilter.value,
                        exportLauncher = exportLauncher,
                        attendanceViewModel = attendanceViewModel,
                        onItemClick = onItemClick,
                        onViewAttendanceImages = onViewAttendanceImages
                    )
                }

                // Week days row
                if (!shouldShowLocalLecturesOnly && !isStudent && selectedTab.value == 0) {
                    // The admin week row appears only on the timetable tab outside local-only
                    // mode, and lies below the content rather than above it the way the student
                    // day row does.
                    LazyRow(
                        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(15.dp)
                    ) {
                        // Gets daysWithLectures and the day names, and writes selectedDay, the
                        // same state the student day row writes and the item filter reads.
                        weekTabItems(daysWithLectures, daysOfWeek, selectedDay)
                    }
                }

                // ====== Loading / Content States ======
                if (!shouldShowLocalLecturesOnly && (isStudent || selectedTab.value == 0)) {
                    // إظهار مؤشر التحميل فقط إذا لم يكن هناك شريط سحب للتحديث نشطاً
                    if (scheduleState.value.isLoading && !isRefreshing.value) {
                        // While a load is under way and no pull refresh is running, items already
                        // present stay visible; the spinner shows only when the list is empty.
                        // Skipping the spinner during a pull refresh means PullRefreshIndicator is
                        // the only progress indicator then.
                        if (scheduleState.value.scheduleItems.isNotEmpty()) {
                            showScheduleContent(
                                daysWithLectures = daysWithLectures,
                                selectedDay = selectedDay.value,
                                dayItems = filteredScheduleItems,
                                scheduleState = scheduleState.value,
                                viewModel = viewModel,
                                isStudent = isStudent,
                                exportLauncher = exportLauncher,
                                attendanceViewModel = attendanceViewModel,
                                onItemClick = onItemClick,
                                onViewAttendanceImages = onViewAttendanceImages)
                        } else
                            showLoadingIndicator()
                    } else {
                        // When no non-refresh load is running, the filtered items are rendered
                        // directly, so an empty filter result is left to showScheduleContent to
                        // present.
                        showScheduleContent(
                            daysWithLectures = daysWithLectures,
                            selectedDay = selectedDay.value,
                            dayItems = filteredScheduleItems,
                            scheduleState = scheduleState.value,
                            viewModel = viewModel,
                            isStudent = isStudent,
                            exportLauncher = exportLauncher,
                            attendanceViewModel = attendanceViewModel,
                            onItemClick = onItemClick,
                            onViewAttendanceImages = onViewAttendanceImages)
                    }
                }

                // Error state
                scheduleState.value.errorMessage?.let { errorMsg ->
                    println("📱 عرض رسالة الخطأ في ScheduleScreen: $errorMsg")

                    // Keyed on the message text, this effect calls onErrorShown once per distinct
                    // message rather than on every recomposition; a different message starts it
                    // again. The card stays on screen for as long as errorMessage is non-null.
                    LaunchedEffect(errorMsg) {
                        viewModel.onErrorShown()
                    }

                    // The error card comes after the content inside the same column, so it pushes
                    // down from the end of the list and does not overlay it.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = colorScheme.errorContainer),
                        elevation = CardDefaults.cardElevation(8.dp)
                    ) {
                        // The 16dp padding plus another 16dp horizontally sets how much room the
                        // error texts get inside the full-width card.
                        Column(modifier = Modifier
                            .padding(16.dp)
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally) {
                            // Shows the raw error message from the view model after a fixed
                            // prefix.
                            Text(
                                text = "خطأ: $errorMsg", color = colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // A second fixed hint line follows the message, dimmed to 80% alpha.
                            Text(
                                text = "تأكد من تشغيل الخادم واتصالك بالإنترنت",
                                color = colorScheme.onErrorContainer.copy(alpha = 0.8f),
                                style = MaterialTheme.typography.bodySmall
                            )

                            Spacer(modifier = Modifier.height(12.dp))

                            // Both buttons clear the error before restarting schedule listening,
                            // so the card goes away at once and any new failure sets a new
                            // message, which the keyed effect above handles again. The second
                            // button first calls firebaseManager.resetFirestoreState() and then
                            // follows the same two steps.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // زر إعادة المحاولة
                                TextButton(
                                    onClick = {
                                        viewModel.clearScheduleError()
                                        viewModel.startScheduleListening()
                                    },
                                    colors = ButtonDefaults.textButtonColors(
                                        contentColor = colorScheme.onErrorContainer
                                    ),
                                    modifier = Modifier
                                        .background(
                                            color = colorScheme.onErrorContainer.copy(alpha = 0.2f),
                                            shape = RoundedCornerShape(8.dp)
                                        )
                                ) {
                                    // Icon, spacer, label and a second icon share this centred row
                                    // inside the retry button.
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Center
                                    ) {
                                        // Carries a contentDescription and a tint that matches the
                                        // button text colour.
                                        Icon(
                                            imageVector = Icons.Default.Refresh,
                                            contentDescription = "إعادة المحاولة",
                                            modifier = Modifier.size(16.dp),
                                            tint = colorScheme.onErrorContainer
                                        )
                                        Spacer(modifier = Modifier.width(4.dp))
                                        // The label is wrapped in a single-child Row that is fully
                                        // qualified but behaves like the Row imported above.
                                        androidx.compose.foundation.layout.Row(
                                            modifier = Modifier,
                                            horizontalArrangement = Arrangement.Center,
                                            verticalAlignment = Alignment.CenterVertically,
                                            content = {
                                                Text(
                                                    text = "إعادة المحاولة",
                                                    style = MaterialTheme.typography.labelMedium
                                                )
                                            }
                                        )

                                        // This icon has no tint, so it takes the button's content
                                        // colour.
                                        Icon(
                                            imageVector = Icons.Default.Refresh,
                                            contentDescription = "إعادة المحاولة",
                                            modifier = Modifier.size(16.dp)
                                        )
                                    }
                                }

                                // زر إعادة التعيين الشاملة (للحالات الحرجة)
                                TextButton(
                                    onClick = {
                                        viewModel.firebaseManager.resetFirestoreState()
                                        viewModel.clearScheduleError()
                                        viewModel.startScheduleListening()
                                    },
                                    colors = ButtonDefaults.textButtonColors(
                                        contentColor = colorScheme.onErrorContainer.copy(alpha = 0.7f)
                                    ),
                                    modifier = Modifier
                                        .background(
                                            color = colorScheme.onErrorContainer.copy(alpha = 0.1f),
                                            shape = RoundedCornerShape(6.dp)
                                        )
                                ) {
                                    // The reset button is smaller and more muted, with 14dp icons
                                    // and labelSmall text, than the retry button.
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(2.dp)
                                    ) {
                                        // The icon's contentDescription is the same text as the
                                        // visible label.
                                        Icon(
                                            imageVector = Icons.Default.Refresh,
                                            contentDescription = "إعادة تعيين",
                                            modifier = Modifier.size(14.dp)
                                        )
                                        // The label is set in labelSmall, matching the reduced
                                        // size of this button.
                                        Text(
                                            text = "إعادة تعيين",
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Declared last in the Box, so it draws above the column; refreshing follows
            // isRefreshing, which the caller owns together with pullRefreshState.
            PullRefreshIndicator(
                refreshing = isRefreshing.value,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        // dismissAttendanceFiles returns the dismiss callback that receives the flag to clear.
        if (showingAttendanceFiles.value) AttendanceFilesDialog(dismissAttendanceFiles(showingAttendanceFiles))

        // Both conditions are required: the non-null check on selectedScheduleItem here is what
        // keeps the !! below from throwing. Back navigation gets both states, so it can clear the
        // flag and the item together.
        if (showingAttendanceView.value && selectedScheduleItem.value != null) {
            println("🔍 تمرير جميع الطلاب إلى AttendanceView: ${students.value.size} طالب")
            // Receives the full student list from the students state, not a per-course subset;
            // saving goes through attendanceSave, built from the schedule view model.
            AttendanceView(
                scheduleItem = selectedScheduleItem.value!!,
                students = students.value,
                onBack = attendanceBack(showingAttendanceView, selectedScheduleItem),
                onSaveAttendance = attendanceSave(viewModel))
        }

        // نافذة إنشاء محاضرة محلية
        if (showCreateLectureDialog.value) {
            // The dismiss lambda comes from a helper that receives showCreateLectureDialog, so
            // closing the dialog means clearing that same flag.
            CreateLocalLectureDialog(
                onDismiss = dismissCreateLectureDialog(showCreateLectureDialog),
                viewModel = viewModel
            )
        }

        // Restore Dialog (Admin) with two steps: course -> file
        if (showRestoreDialog.value) {
            // The restore dialog works in two steps, course then file: restoreDialogText reads the
            // selected course and file, the course and file lists, and their loading flags. The
            // confirm button receives the selections plus isRestoring and the result states, which
            // the result dialog below shows.
            AlertDialog(
                onDismissRequest = dismissRestoreDialog(showRestoreDialog),
                confirmButton = restoreConfirmButton(viewModel, selectedRestoreCourse, selectedRestoreFile, isRestoring, isRestoreSuccess, restoreMessage, showRestoreResult),
                dismissButton = restoreDismissButton(showRestoreDialog),
                title = { restoreDialogTitle() },
                text = restoreDialogText(selectedRestoreCourse, restoreCourses, viewModel, selectedRestoreFile, restoreFiles, isLoadingRestoreFiles, isLoadingRestoreCourses)
            )
        }

        // Shown after a restore attempt; the title depends on isRestoreSuccess and the body shows
        // restoreMessage.
        if (showRestoreResult.value) {
            AlertDialog(
                onDismissRequest = dismissRestoreResult(showRestoreResult),
                confirmButton = restoreResultConfirm(showRestoreResult),
                title = restoreResultTitle(isRestoreSuccess),
                text = restoreResultText(restoreMessage)
            )

        }
        // Reports the outcome of the cloud backup started from the header. The title uses
        // colorScheme and isBackupSuccess, and both the confirm button and dismissal receive
        // showBackupAlert.
        if (showBackupAlert.value) {
            AlertDialog(
                onDismissRequest = dismissBackupAlert(showBackupAlert),
                confirmButton = backupConfirm(showBackupAlert),
                title = backupResultTitle(colorScheme, isBackupSuccess),
                text = backupResultText(backupMessage)
            )

        }
    }
}
