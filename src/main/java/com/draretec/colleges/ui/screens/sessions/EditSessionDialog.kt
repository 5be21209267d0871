package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Dialog
import com.draretec.colleges.data.api.SessionEditOptionsResponse
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionsViewModel
import java.util.Date
import java.util.Locale

@Composable
fun EditSessionDialog(
    session: Session,
    viewModel: SessionsViewModel,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit
) {
    val context = LocalContext.current
    // Forces right-to-left layout for everything in the dialog, whatever the device locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        var isSaving by remember { mutableStateOf(false) }
        var errorMessage by remember { mutableStateOf<String?>(null) }
        var isLoading by remember { mutableStateOf(true) }
        var loadedSession by remember { mutableStateOf<Session?>(null) }
        var editOptions by remember { mutableStateOf<SessionEditOptionsResponse?>(null) }

        var selectedDepartment by remember { mutableStateOf<String?>(null) }
        var selectedStage by remember { mutableStateOf<String?>(null) }
        var selectedShift by remember { mutableStateOf<String?>(null) }
        var selectedCourses by remember { mutableStateOf<List<String>>(emptyList()) }
        var selectedLectureType by remember { mutableStateOf<String?>(null) }
        var selectedRoom by remember { mutableStateOf<String?>(null) }

        var startDate by remember { mutableStateOf<Date?>(null) }
        var endDate by remember { mutableStateOf<Date?>(null) }
        var examDate by remember { mutableStateOf<Date?>(null) }

        // Keyed on session.id, so the load runs once per session and runs again if a different
        // session is passed in while the dialog stays open.
        LaunchedEffect(session.id) {
            loadSessionEditData(
                viewModel = viewModel,
                session = session,
                onLoaded = { loadedSession = it },
                onDepartment = { selectedDepartment = it },
                onStage = { selectedStage = it },
                onShift = { selectedShift = it },
                onLectureType = { selectedLectureType = it },
                onRoom = { selectedRoom = it },
                onEndDate = { endDate = it },
                onExamDate = { examDate = it },
                onStartDate = { startDate = it },
                onLoading = { isLoading = it },
                onError = { errorMessage = it },
                onEditOptions = { editOptions = it }
            )
        }

        // Runs again whenever either value changes, so shift and course selections are synced once
        // both the options and the loaded session have arrived. It also runs on the first pass,
        // while both are still null.
        LaunchedEffect(editOptions, loadedSession) {
            syncSessionFields(
                session = session,
                editOptions = editOptions,
                loadedSession = loadedSession,
                setShift = { selectedShift = it },
                setCourses = { selectedCourses = it }
            )
        }

        val colors = MaterialTheme.colorScheme
        val sections = editOptions?.sections.orEmpty()
        val courses = editOptions?.courses.orEmpty()
        // Null names are dropped and duplicates removed, so each department or stage appears once,
        // sorted.
        val departments = sections.mapNotNull { it.departmentName }.distinct().sorted()
        val stages = sections.mapNotNull { it.stageName }.distinct().sorted()
        val normalizedDepartment = normalizeValue(selectedDepartment)
        val normalizedStage = normalizeValue(selectedStage)
        val allowedCourseIds = run {
            val normalizedDept = normalizedDepartment
            val normalizedStg = normalizedStage
            val result = mutableSetOf<String>()
            // With neither a department nor a stage chosen, the set stays empty; filteredCourses
            // then shows every course without consulting it.
            if (normalizedDept.isNotEmpty() || normalizedStg.isNotEmpty()) {
                sections.forEach { section ->
                    val deptOk = normalizedDept.isEmpty() || normalizeValue(section.departmentName) == normalizedDept
                    val stageOk = normalizedStg.isEmpty() || normalizeValue(section.stageName) == normalizedStg
                    if (deptOk && stageOk) {
                        // courseIds is a comma-separated string. Entries are trimmed and blanks
                        // dropped, so "c1, ,c2" adds {c1, c2}.
                        section.courseIds?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { result.add(it) }
                    }
                }
            }
            result
        }
        val filteredCourses = run {
            if (courses.isEmpty()) {
                emptyList()
            } else {
                val hasDept = normalizedDepartment.isNotEmpty()
                val hasStage = normalizedStage.isNotEmpty()
                if (!hasDept && !hasStage) {
                    courses
                } else {
                    // If a department or stage is chosen but no matching section lists any course
                    // ids, every course is shown rather than none.
                    val useCourseFilter = allowedCourseIds.isNotEmpty()
                    val fallbackAll = !useCourseFilter
                    courses.filter { course ->
                        fallbackAll || allowedCourseIds.contains(course.id)
                    }
                }
            }
        }
        val filteredSections = run {
            val hasDept = normalizedDepartment.isNotEmpty()
            val hasStage = normalizedStage.isNotEmpty()

            // If no section matches the selected department and stage together,
            // the stage filter is dropped so the list does not become empty.
            val hasMatchingSection = sections.any { section ->
                (!hasDept || normalizeValue(section.departmentName) == normalizedDepartment) &&
                    (!hasStage || normalizeValue(section.stageName) == normalizedStage)
            }

            sections.filter { section ->
                val deptOk = !hasDept || normalizeValue(section.departmentName) == normalizedDepartment
                val stageOk = !hasStage || normalizeValue(section.stageName) == normalizedStage

                // With a stage chosen but no matching section, only the department test applies.
                // If no department is chosen either, every section passes.
                if (!hasStage || hasMatchingSection) deptOk && stageOk else deptOk
            }
        }

        Dialog(onDismissRequest = onDismiss) {
            EditSessionDialogContent(
                colors = colors,
                onDismiss = onDismiss,
                isLoading = isLoading,
                isSaving = isSaving,
                errorMessage = errorMessage,
                session = session,
                context = context,

                endDate = endDate,
                selectedDepartment = selectedDepartment,
                loadedSession = loadedSession,
                departments = departments,
                onDepartmentChange = { selectedDepartment = it },
                selectedStage = selectedStage,
                onStageChange = { selectedStage = it },
                selectedShift = selectedShift,
                onShiftChange = { selectedShift = it },
                stages = stages,
                filteredSections = filteredSections,
                editOptions = editOptions,
                sections = sections,
                courses = filteredCourses,
                selectedCourses = selectedCourses,
                onSelectedCoursesChange = { selectedCourses = it },
                viewModel = viewModel,
                onSavingChange = { isSaving = it },
                onErrorChange = { errorMessage = it },
                onSuccess = onSuccess,

                // date editing
                startDate = startDate,
                examDate = examDate,
                selectedLectureType = selectedLectureType,
                onLectureTypeChange = { selectedLectureType = it },
                selectedRoom = selectedRoom,
                onRoomChange = { selectedRoom = it }

            )
        }
    }
}

/**
 * Null becomes "", which the filters treat as "nothing selected". Inner whitespace runs collapse,
 * so " Computer   Science " matches "Computer Science".
 */
private fun normalizeValue(value: String?): String {
    return value?.trim()?.replace("\\s+".toRegex(), " ") ?: ""
}

/**
 * Accepts English or Arabic shift words in any case and returns the English key. Anything else
 * gives null.
 */
private fun normalizeShiftValue(value: String?): String? {
    return when (value?.trim()?.lowercase(Locale.getDefault())) {
        "morning", "صباح", "صباحي" -> "morning"
        "evening", "مساء", "مسائي" -> "evening"
        else -> null
    }
}

/**
 * Same mapping as for shifts, for lecture types. Unrecognised input gives null.
 */
private fun normalizeLectureTypeValue(value: String?): String? {
    return when (value?.trim()?.lowercase(Locale.getDefault())) {
        "practical", "عملي" -> "practical"
        "theoretical", "نظري" -> "theoretical"
        else -> null
    }
}

private fun splitMultiValue(value: String?): List<String> {
    if (value.isNullOrBlank()) return emptyList()
    return value.split(Regex("\\s*(?:,|\u060c|\\s\u0648\\s)\\s*"))
        .map { it.trim() }
        .filter { it.isNotEmpty() }
}
