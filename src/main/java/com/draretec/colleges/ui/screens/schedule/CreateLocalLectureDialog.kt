/*
 * Builds a full-screen form for creating a local lecture, plus side dialogs to confirm it or to
 * add a building or room. CreateLocalLectureDialog keeps every field in remembered MutableState,
 * loads filter options and buildings once on entry, and reloads rooms whenever the chosen building
 * changes. Values and change callbacks are passed down to CreateLocalLectureColumnContent, whose
 * section composables further down render each part and report edits upward. Action objects such
 * as SubmitLecture, CreateBuildingAction and CreateLocalRoomAction receive the MutableState
 * holders themselves and read or write them through the small accessor functions after the dialog.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.draretec.colleges.data.models.FilterCourse
import com.draretec.colleges.data.models.FilterDepartment
import com.draretec.colleges.data.models.FilterSection
import com.draretec.colleges.data.models.FilterStage
import com.draretec.colleges.data.models.RoomOption
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The create-local-lecture dialog: form state here, body in CreateLocalLectureColumnContent. */
@Composable
fun CreateLocalLectureDialog(onDismiss: () -> Unit, viewModel: ScheduleViewModel) {
    val colorScheme = MaterialTheme.colorScheme
    // The four option lists start empty and are handed, with isInitialLoading (true at first), to
    // CourseFiltersLoaded when filter options are requested.
    val departments = remember { mutableStateOf(emptyList<FilterDepartment>()) }
    val stages = remember { mutableStateOf(emptyList<FilterStage>()) }
    val courses = remember { mutableStateOf(emptyList<FilterCourse>()) }
    val sections = remember { mutableStateOf(emptyList<FilterSection>()) }
    val isInitialLoading = remember { mutableStateOf(true) }
    // Selections are held as ids; the matching objects are looked up again on each recomposition,
    // so an id missing from the loaded list resolves to null and keeps the form invalid.
    val deptId = remember { mutableStateOf<String?>(null) }
    val stageId = remember { mutableStateOf<String?>(null) }
    val courseId = remember { mutableStateOf<String?>(null) }
    // These strings are compared literally by the shift and type chips, so a default that matched
    // no chip would leave none selected.
    val shift = remember { mutableStateOf("morning") }
    val lectureType = remember { mutableStateOf("theoretical") }
    val sectionIds = remember { mutableStateOf(emptySet<String>()) }
    // Both calendars start at the moment the dialog is first composed; the date picker replaces
    // customDate and the time picker replaces startTime, each with a fresh Calendar.
    val customDate = remember { mutableStateOf(Calendar.getInstance()) }
    val startTime = remember { mutableStateOf(Calendar.getInstance()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val showTimePicker = remember { mutableStateOf(false) }
    // 90 is one of the fixed chip values 45, 60, 90 and 120, so a duration chip starts selected;
    // lectureNumber stays 1 because nothing in this file changes it before SubmitLecture reads it.
    val duration = remember { mutableStateOf(90) }
    val lectureNumber = remember { mutableStateOf(1) }
    val buildings = remember { mutableStateOf(emptyList<String>()) }
    val building = remember { mutableStateOf<String?>(null) }
    val rooms = remember { mutableStateOf(emptyList<RoomOption>()) }
    // An empty string stands for no room; the form and getSelectedRoomName both turn it into null
    // with ifEmpty.
    val roomName = remember { mutableStateOf("") }
    val showBuildingDialog = remember { mutableStateOf(false) }
    val showRoomDialog = remember { mutableStateOf(false) }
    // Scratch values for the add-building and add-room dialogs, separate from the form's own
    // selections; a new room starts at capacity 30 and type theoretical.
    val newBuildingName = remember { mutableStateOf("") }
    val newRoomName = remember { mutableStateOf("") }
    val newRoomCapacity = remember { mutableStateOf(30) }
    val newRoomType = remember { mutableStateOf("theoretical") }
    val newRoomFloor = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val showConfirm = remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once while the dialog stays in composition. The loadBuildings
    // callback reads buildings.value when it fires, and the next line merges local buildings into
    // whatever is present then, so neither result overwrites the other: remote B, A with local A,
    // C gives A, B, C.
    LaunchedEffect(Unit) {
        viewModel.loadFilterOptions(CourseFiltersLoaded(departments, stages, courses, sections, isInitialLoading))
        viewModel.loadBuildings { remote ->
            val local = buildings.value
            setAvailableBuildings(buildings, (remote + local).distinct().sorted())
        }
        setAvailableBuildings(buildings, (buildings.value + viewModel.getAllLocalBuildings()).distinct().sorted())
    }
    // Keyed on the selected building, so picking another one reloads rooms; a null building loads
    // nothing and rooms keeps its previous list.
    LaunchedEffect(building.value) { building.value?.let { viewModel.loadRoomsForBuilding(it, RoomsLoaded(rooms)) } }

    val dept = departments.value.find { it.id == deptId.value }
    val stage = stages.value.find { it.id == stageId.value }
    val course = courses.value.find { it.id == courseId.value }
    // The non-null assertions are covered by the null checks in the same condition; with no
    // department or stage there are no sections to offer.
    val availableSections = if (deptId.value != null && stageId.value != null) viewModel.getSectionsForDepartmentAndStage(deptId.value!!, stageId.value!!) else emptyList()
    // Building, room, date, time and duration do not affect validity; only department, stage,
    // course and at least one section are required.
    val isFormValid = dept != null && stage != null && course != null && sectionIds.value.isNotEmpty()

    // One window at a time: the form steps aside while its confirm, building or room dialog is open.
    if (!showConfirm.value && !showBuildingDialog.value && !showRoomDialog.value) Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // The card takes 95% of the window height because the dialog opts out of the platform
        // default width.
        Card(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.95f).padding(12.dp)) {
            // Changing the department clears stage, course and sections, and changing the stage
            // clears course and sections, since each depends on the level above; changing the
            // building clears the room because rooms belong to a building.
            CreateLocalLectureColumnContent(
                onDismiss = onDismiss, colorScheme = colorScheme, isInitialLoading = isInitialLoading.value,
                availableDepartments = departments.value, errorMessage = errorMessage.value,
                selectedDepartmentId = deptId.value,
                onDepartmentChange = { deptId.value = it; stageId.value = null; courseId.value = null; sectionIds.value = emptySet() },
                availableStages = deptId.value?.let { viewModel.getStagesForDepartment(it) } ?: emptyList(),
                selectedStageId = stageId.value,
                onStageChange = { stageId.value = it; courseId.value = null; sectionIds.value = emptySet() },
                availableCourses = if (deptId.value != null && stageId.value != null) viewModel.getCoursesForDepartmentAndStage(deptId.value!!, stageId.value!!) else emptyList(),
                selectedCourseId = courseId.value, onCourseChange = { courseId.value = it },
                shift = shift.value, onShiftChange = { shift.value = it },
                lectureType = lectureType.value, onTypeChange = { lectureType.value = it },
                availableSections = availableSections, selectedSectionIds = sectionIds.value, onSectionsChange = { sectionIds.value = it },
                customDate = customDate.value, showDatePicker = showDatePicker.value, onShowDatePicker = { showDatePicker.value = it },
                onDateChange = { customDate.value = it },
                selectedBuilding = building.value, onBuildingChange = { building.value = it; roomName.value = "" },
                availableBuildings = buildings.value, showCreateBuildingDialog = showBuildingDialog.value,
                onShowBuildingDialog = { showBuildingDialog.value = it },
                selectedRoomName = roomName.value.ifEmpty { null }, onRoomChange = { roomName.value = it ?: "" },
                availableRooms = rooms.value, showCreateRoomDialog = showRoomDialog.value, onShowRoomDialog = { showRoomDialog.value = it },
                onErrorClear = { errorMessage.value = null },
                startTime = startTime.value, showTimePicker = showTimePicker.value, onShowTimePicker = { showTimePicker.value = it },
                onTimeChange = { startTime.value = it },
                durationMinutes = duration.value, onDurationChange = { duration.value = it },
                isFormValid = isFormValid, isLoading = isLoading.value, onShowConfirmDialog = { showConfirm.value = true }
            )
        }
    }

    // selectedWeekday is remembered keyed on customDate, so a newly chosen date gives a new
    // weekday before SubmitLecture reads it.
    if (showConfirm.value) {
        // The weekday is the chosen date's (Calendar numbering, Sunday = 1)
        val selectedWeekday = remember(customDate.value) { mutableStateOf(customDate.value.get(Calendar.DAY_OF_WEEK)) }
        // The summary joins the names of the selected sections with an Arabic comma and shows an
        // empty title if no course matched; submission sends the names of the selected sections
        // from availableSections.
        AlertDialog(
            onDismissRequest = HideConfirm(showConfirm),
            title = { Text("تأكيد إنشاء المحاضرة") },
            text = { Text("${course?.title ?: ""} - ${sections.value.filter { it.id in sectionIds.value }.joinToString("، ") { it.name }}") },
            confirmButton = {
                Button(onClick = SubmitLecture(viewModel, course, dept, stage,
                    availableSections.filter { it.id in sectionIds.value }.map { it.name }, onDismiss, showConfirm, isLoading,
                    startTime, customDate, shift, lectureType, selectedWeekday, duration, lectureNumber, roomName, errorMessage)) { Text("إنشاء") }
            },
            dismissButton = { TextButton(onClick = HideConfirm(showConfirm)) { Text("إلغاء") } }
        )
    }
    // Tapping outside and pressing cancel both go through CancelBuildingAction, so either way of
    // closing takes the same path.
    if (showBuildingDialog.value) {
        AlertDialog(
            onDismissRequest = CancelBuildingAction(newBuildingName, showBuildingDialog),
            title = { Text("إضافة مبنى جديد") },
            text = { OutlinedTextField(value = newBuildingName.value, onValueChange = BuildingNameChanged(newBuildingName), label = { Text("اسم المبنى") }, singleLine = true) },
            confirmButton = { TextButton(onClick = CreateBuildingAction(viewModel, newBuildingName, building, buildings, showBuildingDialog, errorMessage)) { Text("إضافة") } },
            dismissButton = { TextButton(onClick = CancelBuildingAction(newBuildingName, showBuildingDialog)) { Text("إلغاء") } }
        )
    }
    // Dismissing the room dialog resets the room name and floor through ResetRoomFormAction;
    // capacity and type are not among the states passed to it.
    if (showRoomDialog.value) {
        AlertDialog(
            onDismissRequest = ResetRoomFormAction(newRoomName, newRoomFloor, showRoomDialog),
            title = { Text("إضافة قاعة في ${building.value ?: ""}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = newRoomName.value, onValueChange = NewRoomNameChanged(newRoomName), label = { Text("اسم القاعة") }, singleLine = true)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The capacity buttons change newRoomCapacity through
                        // DecreaseCapacityAction and IncreaseCapacityAction; the label shows the
                        // current value.
                        TextButton(onClick = DecreaseCapacityAction(newRoomCapacity)) { Text("-") }
                        Text("السعة: ${newRoomCapacity.value}")
                        TextButton(onClick = IncreaseCapacityAction(newRoomCapacity)) { Text("+") }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The room type offers a third value, lab, beyond the two lecture types
                        // the form itself allows.
                        FilterChip(selected = newRoomType.value == "theoretical", onClick = SelectTheoreticalTypeAction(newRoomType), label = { Text("نظري") })
                        FilterChip(selected = newRoomType.value == "practical", onClick = SelectPracticalTypeAction(newRoomType), label = { Text("عملي") })
                        FilterChip(selected = newRoomType.value == "lab", onClick = SelectLabTypeAction(newRoomType), label = { Text("مختبر") })
                    }
                    OutlinedTextField(value = newRoomFloor.value, onValueChange = NewRoomFloorChanged(newRoomFloor), label = { Text("الطابق") }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton(onClick = CreateLocalRoomAction(viewModel, newRoomName, building, newRoomCapacity, newRoomType, newRoomFloor,
                    roomName, rooms, showRoomDialog, errorMessage)) { Text("إضافة") }
            },
            dismissButton = { TextButton(onClick = ResetRoomFormAction(newRoomName, newRoomFloor, showRoomDialog)) { Text("إلغاء") } }
        )
    }
}

// Accessors the form's action classes (SubmitLecture, CreateBuildingAction, …) use on its states.
internal fun getNewBuildingName(s: MutableState<String>) = s.value
internal fun setNewBuildingName(s: MutableState<String>, v: String) { s.value = v }
internal fun getAvailableBuildings(s: MutableState<List<String>>) = s.value
/**
 * Also called directly by the loading effect above to store the merged, sorted building list.
 */
internal fun setAvailableBuildings(s: MutableState<List<String>>, v: List<String>) { s.value = v }
internal fun setSelectedBuilding(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setShowCreateBuildingDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setErrorMessage(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setShowConfirmDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setAvailableRooms(s: MutableState<List<RoomOption>>, v: List<RoomOption>) { s.value = v }
internal fun setAvailableDepartments(s: MutableState<List<FilterDepartment>>, v: List<FilterDepartment>) { s.value = v }
internal fun setAvailableStages(s: MutableState<List<FilterStage>>, v: List<FilterStage>) { s.value = v }
internal fun setAvailableCourses(s: MutableState<List<FilterCourse>>, v: List<FilterCourse>) { s.value = v }
internal fun setAvailableSections(s: MutableState<List<FilterSection>>, v: List<FilterSection>) { s.value = v }
internal fun getStartTime(s: MutableState<Calendar>) = s.value
internal fun getCustomDate(s: MutableState<Calendar>) = s.value
internal fun getShift(s: MutableState<String>) = s.value
internal fun getLectureType(s: MutableState<String>) = s.value
internal fun getSelectedWeekday(s: MutableState<Int>) = s.value
internal fun getDurationMinutes(s: MutableState<Int>) = s.value
internal fun getLectureNumber(s: MutableState<Int>) = s.value
/**
 * Turns the empty-string marker back into null, matching what the form shows as no room.
 */
internal fun getSelectedRoomName(s: MutableState<String>) = s.value.ifEmpty { null }

// ── Sections of CreateLocalLectureColumnContent ──

@Composable
internal fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Puts a bold 14sp title above the caller's content, with 6dp between items.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
internal fun ErrorCardContent(message: String, colorScheme: ColorScheme) = ErrorText(message, colorScheme)

/** A read-only field that opens a menu of options; the chosen index goes to onOptionSelected. */
@Composable
internal fun DropdownMenuField(
    value: String,
    label: String,
    options: List<String>,
    onOptionSelected: (Int) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Whether the menu is open is local to each field, so two dropdowns never share it.
    val expanded = remember { mutableStateOf(false) }
    Box(modifier.fillMaxWidth()) {
        OutlinedTextField(value = value, onValueChange = IgnoreTextChange, readOnly = true, enabled = enabled,
            label = { Text(label) }, modifier = Modifier.fillMaxWidth())
        // The read-only text field sits under a transparent box the same size, which takes the tap
        // and opens the menu; when disabled the box ignores clicks.
        Box(Modifier.matchParentSize().clickable(enabled = enabled) { expanded.value = true })
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Only the index is reported, so callers map it back to their own list, as the
            // building and room sections do with getOrNull.
            options.forEachIndexed { i, option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { expanded.value = false; onOptionSelected(i) })
            }
        }
    }
}

/**
 * The inner callback forwards only non-null ids, so a null selection leaves the current department
 * as it is.
 */
@Composable
internal fun DepartmentSectionContent(availableDepartments: List<FilterDepartment>, selectedDepartmentId: String?, onDepartmentChange: (String) -> Unit) =
    DepartmentSection(availableDepartments, selectedDepartmentId) { it?.let(onDepartmentChange) }

/**
 * Same null filtering as the department section; the selected department id is passed on as well.
 */
@Composable
internal fun StageSectionContent(availableStages: List<FilterStage>, selectedStageId: String?, selectedDepartmentId: String?, onStageChange: (String) -> Unit) =
    StageSection(availableStages, selectedStageId, { it?.let(onStageChange) }, selectedDepartmentId)

/**
 * Same null filtering; the selected stage id is passed on as well.
 */
@Composable
internal fun CourseSectionContent(availableCourses: List<FilterCourse>, selectedCourseId: String?, selectedStageId: String?, onCourseChange: (String) -> Unit) =
    CourseSection(availableCourses, selectedCourseId, { it?.let(onCourseChange) }, selectedStageId)

@Composable
internal fun ShiftSectionContent(shift: String, onShiftChange: (String) -> Unit) {
    // Both shift options get the same current value and callback.
    MorningShiftAction(shift, onShiftChange)
    EveningShiftAction(shift, onShiftChange)
}

@Composable
internal fun LectureTypeSectionContent(lectureType: String, onTypeChange: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only theoretical and practical are offered here; the room dialog's lab type has no chip
        // in this row.
        FilterChip(selected = lectureType == "theoretical", onClick = { onTypeChange("theoretical") }, label = { Text("نظري") })
        FilterChip(selected = lectureType == "practical", onClick = { onTypeChange("practical") }, label = { Text("عملي") })
    }
}

@Composable
internal fun SectionsSectionContent(lectureType: String, availableSections: List<FilterSection>, selectedSectionIds: Set<String>, onSectionsChange: (Set<String>) -> Unit) {
    // With an empty list the message shows and the loop below draws nothing.
    if (availableSections.isEmpty()) {
        Text("لا توجد شعب متاحة للنوع المختار", fontSize = 12.sp)
    }
    availableSections.forEach { section ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Selection is kept as a set, so ticking b with a already chosen gives a and b, and
            // unticking a then leaves b; adding the same id twice has no effect.
            Checkbox(checked = section.id in selectedSectionIds, onCheckedChange = { checked ->
                onSectionsChange(if (checked) selectedSectionIds + section.id else selectedSectionIds - section.id)
            })
            Text(section.name, fontSize = 14.sp)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DateSectionContent(customDate: Calendar?, showDatePicker: Boolean, onShowDatePicker: (Boolean) -> Unit, onDateChange: (Calendar) -> Unit) {
    // Shows the date as yyyy-MM-dd in the default locale, for example 2024-03-05, or an empty
    // field when no date is given.
    PickerField(customDate?.let { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(it.time) } ?: "", Icons.Default.DateRange) { onShowDatePicker(true) }
    if (showDatePicker) {
        // The picker opens on the current date, and confirming with nothing selected closes it
        // without changing the date.
        val state = rememberDatePickerState(initialSelectedDateMillis = customDate?.timeInMillis)
        DatePickerDialog(
            onDismissRequest = { onShowDatePicker(false) },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { onDateChange(Calendar.getInstance().apply { timeInMillis = it }) }
                    onShowDatePicker(false)
                }) { Text("موافق") }
            }
        ) { DatePicker(state = state) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TimeSectionContent(startTime: Calendar?, showTimePicker: Boolean, onShowTimePicker: (Boolean) -> Unit, onTimeChange: (Calendar) -> Unit) {
    PickerField(startTime?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(it.time) } ?: "", Icons.Default.DateRange) { onShowTimePicker(true) }
    if (showTimePicker) {
        // With no start time the clock opens at 08:00.
        val state = rememberTimePickerState(startTime?.get(Calendar.HOUR_OF_DAY) ?: 8, startTime?.get(Calendar.MINUTE) ?: 0)
        AlertDialog(
            onDismissRequest = { onShowTimePicker(false) },
            text = { TimePicker(state = state) },
            confirmButton = {
                TextButton(onClick = {
                    onTimeChange(Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, state.hour); set(Calendar.MINUTE, state.minute) })
                    onShowTimePicker(false)
                }) { Text("موافق") }
            }
        )
    }
}

@Composable
private fun PickerField(text: String, icon: androidx.compose.ui.graphics.vector.ImageVector, onOpen: () -> Unit) {
    // Typing is ignored and the field is read-only; only the trailing icon opens the picker.
    OutlinedTextField(value = text, onValueChange = IgnoreTextChange, readOnly = true, modifier = Modifier.fillMaxWidth(),
        trailingIcon = { IconButton(onClick = onOpen) { Icon(icon, contentDescription = null) } })
}

@Composable
internal fun DurationSectionContent(durationMinutes: Int?, onDurationChange: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The durations are fixed; a null or unlisted duration leaves every chip unselected.
        listOf(45, 60, 90, 120).forEach { m ->
            FilterChip(selected = durationMinutes == m, onClick = { onDurationChange(m) }, label = { Text("$m د") })
        }
    }
}

@Composable
internal fun BuildingSectionContent(selectedBuilding: String?, availableBuildings: List<String>, showCreateBuildingDialog: Boolean, onBuildingChange: (String?) -> Unit, onShowBuildingDialog: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // getOrNull turns an index outside the list into null, which onBuildingChange accepts as
        // no building.
        DropdownMenuField(selectedBuilding ?: "", "بدون مبنى", availableBuildings, { onBuildingChange(availableBuildings.getOrNull(it)) }, modifier = Modifier.weight(1f))
        IconButton(onClick = { onShowBuildingDialog(true) }) { Icon(Icons.Default.Add, contentDescription = "إضافة مبنى جديد") }
    }
}

@Composable
internal fun RoomSectionContent(selectedRoomName: String?, availableRooms: List<RoomOption>, selectedBuilding: String, showCreateRoomDialog: Boolean, onRoomChange: (String?) -> Unit, onShowRoomDialog: (Boolean) -> Unit, onErrorClear: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The menu lists each room's displayName, but the selection stores the room's name.
        DropdownMenuField(selectedRoomName ?: "", "بدون قاعة", availableRooms.map { it.displayName }, { onRoomChange(availableRooms.getOrNull(it)?.name) }, modifier = Modifier.weight(1f))
        // The error is cleared before the room dialog opens, so a message from earlier does not
        // stay on screen after it.
        IconButton(onClick = { onErrorClear(); onShowRoomDialog(true) }) { Icon(Icons.Default.Add, contentDescription = "إضافة قاعة جديدة") }
    }
}

/** Confirm: clears the error, then asks for confirmation when the form is complete. */
internal fun confirmClickAction(onFormValid: () -> Unit, isFormValid: Boolean, onErrorClear: () -> Unit) {
    // The error is cleared even when the form is incomplete, and no new message is set then, so
    // nothing happens beyond the clear.
    onErrorClear()
    if (isFormValid) onFormValid()
}

@Composable
internal fun confirmButtonLabel(isLoading: Boolean) {
    // The label switches to the in-progress text while isLoading is true.
    Text(if (isLoading) "جاري الإنشاء..." else "إنشاء المحاضرة")
}
