/*
 * Shows a list of sessions as cards and lets the user search, filter, view attendance, edit and
 * delete them. SessionsScreen collects the view model's state flows and keeps the search text, the
 * four filter selections and the dialog flags as local MutableState. Each change to these is sent
 * back through filterSessions. When a filter list has exactly one option it is picked
 * automatically. The MutableState holders themselves, not just their values, are passed to helpers
 * such as SessionsHeaderContent, SessionsLazyList and the delete actions, so those helpers write
 * the same state that this screen reads. Deleting a session goes through three AlertDialogs in
 * turn, and only the last one calls DeleteSessionAction.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.collectAsState
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.components.PageMaintenanceWrapper
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * Draws one session as a rounded card in three rows: the course title with its actions, the
 * department, stage and section beside the lecture details, and then the date with an attendance
 * icon. The caller decides what the three callbacks do, and it supplies canDelete and isDeleting
 * from its own state.
 */
@Composable
fun SessionCard(
    session: Session,
    onClick: () -> Unit,
    onEditClick: () -> Unit = {},
    onDeleteClick: () -> Unit = {},
    canDelete: Boolean = false,
    isDeleting: Boolean = false
) {
    // The theme colors are read once here and used for every text, icon and border in the card.
    val colorScheme = MaterialTheme.colorScheme

    // The border and the shadow use the same 16dp rounded shape as the card, so the outline and
    // the shadow follow its corners. The shadow modifier's 4dp sits on top of the card's own 2dp
    // elevation.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.5.dp,
                color = colorScheme.outline.copy(alpha = 0.2f),
                shape = RoundedCornerShape(16.dp)
            )
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(16.dp),
                spotColor = Color.Black.copy(alpha = 0.1f)
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The three rows share a 12dp gap. Each row sets its own click handling: rows 2 and 3 are
        // clickable across their full width, but in row 1 only the title text is.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Row 1: course name with edit/delete actions
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Course title
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The book icon is decorative, so its content description is null and it is
                    // not announced on its own.
                    Icon(
                        imageVector = Icons.Default.Book,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = colorScheme.primary
                    )

                    // A null courseName falls back to a fixed placeholder label. Only this text is
                    // clickable in the first row, so a tap on the edit or delete button never
                    // triggers onClick.
                    Text(
                        text = session.courseName ?: "غير محدد",
                        color = colorScheme.primary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        style = androidx.compose.ui.text.TextStyle(
                            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                        ),
                        modifier = Modifier.clickable { onClick() }
                    )
                }

                // Edit/delete actions
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The delete button is shown only when canDelete is true. SessionsLazyList
                    // passes true for the Developer, Head of Department and Teacher roles.
                    if (canDelete) {
                        // Disabling the button while isDeleting is true stops repeated delete
                        // requests for a session whose deletion is already in progress.
                        IconButton(
                            onClick = onDeleteClick,
                            enabled = !isDeleting,
                            modifier = Modifier.size(40.dp)
                        ) {
                            // During deletion the label is removed as well, so the 40dp button
                            // stays in place but shows nothing.
                            if (!isDeleting) {
                                Text(
                                    text = "حذف",
                                    color = colorScheme.error,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    // The edit button is always shown and always enabled, whatever canDelete and
                    // isDeleting are.
                    IconButton(
                        onClick = onEditClick,
                        modifier = Modifier.size(40.dp)
                    ) {
                        Text(
                            text = "تعديل",
                            color = colorScheme.onSurfaceVariant,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // Row 2: Department/Stage/Section + Lecture Info
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onClick() },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Department/Stage/Section
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The department, stage and section lines each use the same placeholder when
                    // their value is null. Each one forces right-to-left text direction on its
                    // own, even though the screen already sets the layout direction.
                    Text(
                        text = "القسم: ${session.departmentName ?: "غير محدد"}",
                        color = colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        style = androidx.compose.ui.text.TextStyle(
                            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                        )
                    )

                    Text(
                        text = "المرحلة: ${session.stageName ?: "غير محدد"}",
                        color = colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        style = androidx.compose.ui.text.TextStyle(
                            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                        )
                    )

                    Text(
                        text = "الشعبة: ${session.sectionName ?: "غير محدد"}",
                        color = colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        style = androidx.compose.ui.text.TextStyle(
                            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                        )
                    )
                }

                // Lecture info
                Column(
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // A null lectureNumber gives the placeholder. Otherwise the number is turned
                    // into a string, so a lecture number of 3 shows as the label followed by 3.
                    Text(
                        text = "المحاضرة: ${session.lectureNumber?.toString() ?: "غير محدد"}",
                        color = colorScheme.onSurface,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        style = androidx.compose.ui.text.TextStyle(
                            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                        )
                    )

                    // lectureTypeText is shown exactly as Session provides it, with no fallback
                    // applied here.
                    Text(
                        text = session.lectureTypeText,
                        color = colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        style = androidx.compose.ui.text.TextStyle(
                            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                        )
                    )

                    // totalStudents is placed into the label directly, with no null handling.
                    Text(
                        text = "الطلاب: ${session.totalStudents}",
                        color = colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        style = androidx.compose.ui.text.TextStyle(
                            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                        )
                    )
                }
            }

            // Row 3: date/time + view attendance icon
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onClick() },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The date and time text comes already formatted from Session.formattedDateTime.
                Text(
                    text = session.formattedDateTime,
                    color = colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                    style = androidx.compose.ui.text.TextStyle(
                        textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                    )
                )

                // The icon has no click handler of its own. A tap on it reaches the row's
                // clickable and calls onClick, the same as a tap anywhere else in this row.
                Icon(
                    imageVector = Icons.Default.Visibility,
                    contentDescription = "عرض الحضور",
                    modifier = Modifier.size(20.dp),
                    tint = colorScheme.primary
                )
            }
        }
    }
}

/**
 * This screen lists the filtered sessions from the view model. It keeps the search text and the four filter
 * selections as local state and passes them to filterSessions whenever they change.
 */
@Composable
fun SessionsScreen(
    viewModel: SessionsViewModel = hiltViewModel(),
    onOpenStatistics: () -> Unit = {}
) {
    // Both the State object and a delegated value are kept. The State objects are handed to
    // SessionsLazyList and SessionsFilterColumnContent so they read the latest value themselves,
    // while this function reads the delegated values.
    val sessionsStateValue = viewModel.sessionsState.collectAsState()
    val sessionsState by sessionsStateValue
    val attendanceState by viewModel.attendanceState.collectAsState()
    val filtersStateValue = viewModel.filtersState.collectAsState()
    val filtersState by filtersStateValue
    val userRoleValue = viewModel.userRole.collectAsState()
    val colorScheme = MaterialTheme.colorScheme

    // Search and filter states
    val searchTermState = remember { mutableStateOf("") }
    // Each holder and its delegated var wrap the same MutableState. A write made by a helper
    // through the holder recomposes this screen just like a local assignment. Because these use
    // remember, the values last only as long as this composition does.
    var searchTerm by searchTermState
    val selectedDepartmentState = remember { mutableStateOf("") }
    var selectedDepartment by selectedDepartmentState
    val selectedCourseState = remember { mutableStateOf("") }
    var selectedCourse by selectedCourseState
    val selectedSectionState = remember { mutableStateOf("") }
    var selectedSection by selectedSectionState
    val selectedStageState = remember { mutableStateOf("") }
    var selectedStage by selectedStageState
    val showFiltersState = remember { mutableStateOf(false) }
    var showFilters by showFiltersState
    
    // Track auto-selection states
    var autoSelectedDepartment by remember { mutableStateOf(false) }
    // These flags, along with autoSelectedDepartment above, record that a selection was made
    // automatically and not by the user. An automatic choice is cleared again when the list grows
    // past one option, while a choice the user made is kept.
    var autoSelectedStage by remember { mutableStateOf(false) }
    var autoSelectedSection by remember { mutableStateOf(false) }
    var autoSelectedCourse by remember { mutableStateOf(false) }

    // The attendance dialog and the edit dialog both use this one selected session.
    // SessionsLazyList receives the holder and sets it when a card action is used.
    val selectedSessionState = remember { mutableStateOf<Session?>(null) }
    var selectedSession by selectedSessionState
    val showAttendanceDialogState = remember { mutableStateOf(false) }
    var showAttendanceDialog by showAttendanceDialogState
    val showEditDialogState = remember { mutableStateOf(false) }
    var showEditDialog by showEditDialogState
    // This holds the delete target across all three warnings. Every dismiss action receives the
    // holder too.
    val sessionToDeleteState = remember { mutableStateOf<Session?>(null) }
    var sessionToDelete by sessionToDeleteState
    // The three warning flags move the user through the delete confirmation in order: confirming
    // warning 1 hides it and shows warning 2, and ShowWarning3Button receives the flags for
    // warnings 2 and 3.
    val showWarning1State = remember { mutableStateOf(false) }
    var showWarning1 by showWarning1State
    val showWarning2State = remember { mutableStateOf(false) }
    var showWarning2 by showWarning2State
    val showWarning3State = remember { mutableStateOf(false) }
    var showWarning3 by showWarning3State
    // A local delete error is shown only when the view model has no error of its own, because the
    // error card prefers sessionsState.errorMessage.
    val deleteErrorMessageState = remember { mutableStateOf<String?>(null) }
    var deleteErrorMessage by deleteErrorMessageState
    // The id of the session being deleted, shared by SessionsLazyList and DeleteSessionAction.
    val isDeletingSessionIdState = remember { mutableStateOf<String?>(null) }
    var isDeletingSessionId by isDeletingSessionIdState
    var isRefreshing by remember { mutableStateOf(false) }

    // Load data on first launch
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so these loads run when the screen enters composition and
        // not on later recompositions.
        viewModel.loadClosedSessions()
        viewModel.loadUserRole()
    }

    // Re-filter sessions whenever the sessions or any filter value changes
    LaunchedEffect(
        sessionsState.sessions,
        searchTerm,
        selectedDepartment,
        selectedCourse,
        selectedSection,
        selectedStage
    ) {
        // Filtering is skipped only when there are no sessions and every filter input is empty, as
        // on the first pass before loading finishes. For example, with no sessions but the search
        // text "a", filterSessions is still called. A change to any key cancels a filter run that
        // is still going and starts a new one.
        if (sessionsState.sessions.isNotEmpty() || 
            searchTerm.isNotEmpty() || 
            selectedDepartment.isNotEmpty() || 
            selectedCourse.isNotEmpty() || 
            selectedSection.isNotEmpty() || 
            selectedStage.isNotEmpty()) {
            viewModel.filterSessions(
                searchTerm,
                selectedDepartment,
                selectedCourse,
                selectedSection,
                selectedStage
            )
        }
    }
    
    // Auto-select department when filters are loaded - ONLY track changes
    LaunchedEffect(filtersState.departments) {
        // This effect is keyed only on the department list and reads the current selection when it
        // runs. For example, with the list [A] and nothing selected, A is picked and marked as
        // automatic. If the list then becomes [A, B], the automatic choice is cleared. If the user
        // picked B and the list becomes [A, C], B is cleared. After the third case the single
        // remaining option is not picked until the list changes again, because changing the
        // selection does not restart this effect. A null name gives an empty selection even though
        // the flag is set.
        val departments = filtersState.departments
        if (departments.size == 1 && selectedDepartment.isEmpty()) {
            val autoDepartment = departments.first()
            selectedDepartment = autoDepartment.name ?: ""
            autoSelectedDepartment = true
            println("🏢 SessionsScreen: تم اختيار القسم تلقائياً: $selectedDepartment")
        } else if (autoSelectedDepartment && departments.size > 1) {
            // Reset if we auto-selected earlier but now have multiple options
            selectedDepartment = ""
            autoSelectedDepartment = false
            println("🏢 SessionsScreen: إلغاء اختيار القسم التلقائي لوجود أكثر من قسم")
        } else if (selectedDepartment.isNotEmpty() && departments.none { it.name == selectedDepartment }) {
            // Clear selection if the selected department no longer exists
            selectedDepartment = ""
            println("🏢 SessionsScreen: إعادة تعيين القسم لعدم وجوده في الفلاتر")
        }
    }
    
    // Auto-select stage when filters are loaded - ONLY track changes
    LaunchedEffect(filtersState.stages) {
        // Stages follow the same three rules as departments. For example, with a single stage and
        // no selection it is chosen automatically, and when a second stage appears that automatic
        // choice is dropped.
        val stages = filtersState.stages
        if (stages.size == 1 && selectedStage.isEmpty()) {
            val autoStage = stages.first()
            selectedStage = autoStage.name ?: ""
            autoSelectedStage = true
            println("🎓 SessionsScreen: تم اختيار المرحلة تلقائياً: $selectedStage")
        } else if (autoSelectedStage && stages.size > 1) {
            // Reset if we auto-selected earlier but now have multiple options
            selectedStage = ""
            autoSelectedStage = false
            println("🎓 SessionsScreen: إلغاء اختيار المرحلة التلقائي لوجود أكثر من مرحلة")
        } else if (selectedStage.isNotEmpty() && stages.none { it.name == selectedStage }) {
            // Clear selection if the selected stage no longer exists
            selectedStage = ""
            println("🎓 SessionsScreen: إعادة تعيين المرحلة لعدم وجودها في الفلاتر")
        }
    }
    
    // Auto-select section when filters are loaded - ONLY track changes
    LaunchedEffect(filtersState.sections) {
        // Sections follow the same three rules. A section chosen by the user is cleared only when
        // its name no longer matches any entry in the new list.
        val sections = filtersState.sections
        if (sections.size == 1 && selectedSection.isEmpty()) {
            val autoSection = sections.first()
            selectedSection = autoSection.name ?: ""
            autoSelectedSection = true
            println("👥 SessionsScreen: تم اختيار الشعبة تلقائياً: $selectedSection")
        } else if (autoSelectedSection && sections.size > 1) {
            // Reset if we auto-selected earlier but now have multiple options
            selectedSection = ""
            autoSelectedSection = false
            println("👥 SessionsScreen: إلغاء اختيار الشعبة التلقائي لوجود أكثر من شعبة")
        } else if (selectedSection.isNotEmpty() && sections.none { it.name == selectedSection }) {
            // Clear selection if the selected section no longer exists
            selectedSection = ""
            println("👥 SessionsScreen: إعادة تعيين الشعبة لعدم وجودها في الفلاتر")
        }
    }
    
    // Auto-select course when filters are loaded - ONLY track changes
    LaunchedEffect(filtersState.courses) {
        // Courses follow the same three rules. The course selection is matched against the list by
        // name, so two courses that share a name count as one for this check.
        val courses = filtersState.courses
        if (courses.size == 1 && selectedCourse.isEmpty()) {
            val autoCourse = courses.first()
            selectedCourse = autoCourse.name ?: ""
            autoSelectedCourse = true
            println("📚 SessionsScreen: تم اختيار المادة تلقائياً: $selectedCourse")
        } else if (autoSelectedCourse && courses.size > 1) {
            // Reset if we auto-selected earlier but now have multiple options
            selectedCourse = ""
            autoSelectedCourse = false
            println("📚 SessionsScreen: إلغاء اختيار المادة التلقائي لوجود أكثر من مادة")
        } else if (selectedCourse.isNotEmpty() && courses.none { it.name == selectedCourse }) {
            // Clear selection if the selected course no longer exists
            selectedCourse = ""
            println("📚 SessionsScreen: إعادة تعيين المادة لعدم وجودها في الفلاتر")
        }
    }

    // All of the page content, including the dialogs further down, is placed inside
    // PageMaintenanceWrapper with the key "sessions". Everything inside is laid out right to left.
    PageMaintenanceWrapper("sessions") {
        // Force a right-to-left layout for the whole page
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // SessionsHeaderContent returns a function, which is invoked straight away with the
            // Card's ColumnScope as its receiver. It gets the search and filter holders and the
            // showFilters holder, so the header can change them directly.
            Card(colors = CardDefaults.cardColors(containerColor = colorScheme.primary)) {
                SessionsHeaderContent(viewModel, searchTermState, selectedDepartmentState, selectedCourseState,
                    selectedSectionState, selectedStageState, showFiltersState)(this)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Typing writes to searchTermState through SearchTermChangeHandler, which changes
                // a key of the filter effect and so runs filtering again. The clear icon appears
                // only while there is search text.
                OutlinedTextField(
                    value = searchTerm,
                    onValueChange = SearchTermChangeHandler(searchTermState),
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    placeholder = { SearchPlaceholder(colorScheme)() },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    trailingIcon = if (searchTerm.isNotEmpty()) {
                        { IconButton(onClick = ClearSearchAction(searchTermState)) { SearchClearIcon(colorScheme)() } }
                    } else null
                )
                // The statistics action opens StatisticsScreen.
                IconButton(onClick = onOpenStatistics) {
                    // The statistics icon has a content description because it is the only thing
                    // on this button.
                    Icon(Icons.Default.BarChart, contentDescription = "الإحصائيات", tint = colorScheme.primary)
                }
            }
            // The filter panel is composed only while showFilters is true. It gets the filters
            // State object and the four selection holders, so choices made there are written
            // straight into this screen's state.
            if (showFilters) {
                Card(colors = CardDefaults.cardColors(containerColor = colorScheme.surface)) {
                    with(SessionsFilterColumnContent(colorScheme, filtersStateValue, selectedDepartmentState,
                        selectedStageState, selectedSectionState, selectedCourseState)) { invoke() }
                }
            }
            (sessionsState.errorMessage ?: deleteErrorMessage)?.let { error ->
                LaunchedEffect(error) {
                    // A new error message restarts this effect and cancels any delay that is still
                    // running. The message is matched against deleteErrorMessage by string
                    // comparison, so a view model error with the same text is treated as a delete
                    // error.
                    if (error == deleteErrorMessage) clearErrorAfterDelay { deleteErrorMessage = null }
                    else clearSessionsErrorAfterDelay(viewModel)
                }
                // The error card's dismiss action clears the same source that the timed clear in
                // the effect above uses.
                Card(colors = CardDefaults.cardColors(containerColor = colorScheme.errorContainer)) {
                    ErrorCardContent(colorScheme, error,
                        if (error == deleteErrorMessage) ({ deleteErrorMessage = null }) else ClearSessionsErrorAction(viewModel))(this)
                }
            }
            when {
                // The spinner shows only while loading with no sessions yet. A reload that already
                // has sessions keeps showing the list.
                sessionsState.isLoading && sessionsState.sessions.isEmpty() ->
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                // The empty message also appears when sessions exist but the current filters leave
                // none of them in the filtered list.
                sessionsState.filteredSessions.isEmpty() -> Text("لا توجد جلسات", color = colorScheme.onSurfaceVariant)
                else -> LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = SessionsLazyList(sessionsStateValue, userRoleValue, viewModel, selectedSessionState,
                        showAttendanceDialogState, showEditDialogState, sessionToDeleteState, showWarning1State,
                        isDeletingSessionIdState)
                )
            }
        }

        // The selected session is copied into a local val so it can be smart cast to non-null. The
        // attendance and edit dialogs both use it, and both can appear together if both flags are
        // set.
        val session = selectedSession
        if (showAttendanceDialog && session != null) {
            // The attendance dialog gets the attendance state collected above. Closing it clears
            // only its own flag and leaves selectedSession set.
            SessionAttendanceDialog(
                session = session,
                attendanceState = attendanceState,
                onDismiss = { showAttendanceDialog = false },
                onClearError = { viewModel.clearAttendanceError() },
                viewModel = viewModel
            )
        }
        if (showEditDialog && session != null) {
            // On success the dialog closes first, and then SessionsScreenRefreshAction is built
            // with the current filter holders and invoked at once.
            EditSessionDialog(
                session = session,
                viewModel = viewModel,
                onDismiss = { showEditDialog = false },
                onSuccess = {
                    showEditDialog = false
                    SessionsScreenRefreshAction(viewModel, searchTermState, selectedDepartmentState, selectedCourseState,
                        selectedSectionState, selectedStageState)()
                }
            )
        }

        // Three warnings before a session is deleted.
        if (showWarning1) {
            // Warning 1 shows the target from sessionToDeleteState. Dismissing it, whether by
            // tapping outside or by the cancel button, uses handlers that receive both the warning
            // flag and the delete target.
            AlertDialog(
                onDismissRequest = DismissWarning1Action(showWarning1State, sessionToDeleteState),
                title = { Text("تحذير") },
                text = { DeleteSessionWarningText(sessionToDeleteState) },
                confirmButton = { TextButton(onClick = { showWarning1 = false; showWarning2 = true }) { Text("متابعة") } },
                dismissButton = { DismissWarning1Button(showWarning1State, sessionToDeleteState) }
            )
        }
        if (showWarning2) {
            // Warning 2's buttons are objects built from the holders, and their Content is
            // composed in place. Confirming it moves on to warning 3.
            AlertDialog(
                onDismissRequest = DismissWarning2Action(showWarning2State, sessionToDeleteState),
                title = { Text("تحذير ثانٍ") },
                text = { Text("سيتم حذف جميع سجلات الحضور المرتبطة بهذه الجلسة. هل تريد المتابعة؟") },
                confirmButton = { ShowWarning3Button(showWarning2State, showWarning3State).Content() },
                dismissButton = { DismissWarning2Button(showWarning2State, sessionToDeleteState).Content() }
            )
        }
        if (showWarning3) {
            // Only this final confirm deletes anything. DeleteSessionAction receives the target,
            // the deleting-id holder, the error holder and this dialog's flag, so it can report
            // progress and failures and close the dialog. Tapping outside and pressing cancel both
            // use DismissWarning3Action.
            AlertDialog(
                onDismissRequest = DismissWarning3Action(showWarning3State, sessionToDeleteState),
                title = { Text("تأكيد نهائي") },
                text = { Text("لا يمكن التراجع عن الحذف. هل أنت متأكد؟") },
                confirmButton = {
                    TextButton(onClick = DeleteSessionAction(viewModel, sessionToDeleteState, isDeletingSessionIdState,
                        deleteErrorMessageState, showWarning3State)) { Text("حذف نهائي", color = colorScheme.error) }
                },
                dismissButton = { TextButton(onClick = DismissWarning3Action(showWarning3State, sessionToDeleteState)) { Text("إلغاء") } }
            )
        }
        }
    }
}
