/*
 * Shows a right-to-left dialog for editing one session. The first effect loads the session and its
 * edit options into local state holders, and the second fills in course and sections once both
 * have arrived. On every recomposition the code derives department, stage, course and section
 * lists from the options, filtered by the current department and stage choice. All holders and
 * derived lists go to EditSessionDialogContent, whose returned function runs inside the Dialog.
 * The helpers at the end map English or Arabic labels for shift and lecture type to fixed keys and
 * split multi-valued text.
 */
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
import androidx.compose.ui.window.DialogProperties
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
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // These holders are remembered without keys, so they survive recomposition and are dropped
        // only when the dialog leaves composition.
        val errorMessage = remember { mutableStateOf<String?>(null) }
        val isLoading = remember { mutableStateOf(false) }
        val isLoadingSessionInfo = remember { mutableStateOf(true) }
        val sessionInfo = remember { mutableStateOf<Session?>(null) }
        val editOptionsState = remember { mutableStateOf<SessionEditOptionsResponse?>(null) }
        val selectedDepartmentName = remember { mutableStateOf<String?>(null) }
        val selectedStageName = remember { mutableStateOf<String?>(null) }
        val selectedShift = remember { mutableStateOf<String?>(null) }
        val selectedCourseId = remember { mutableStateOf<String?>(null) }
        val selectedSectionIds = remember { mutableStateOf<List<String>>(emptyList()) }
        val selectedLectureType = remember { mutableStateOf<String?>(null) }
        val customDate = remember { mutableStateOf<Date?>(null) }
        val originalStartTime = remember { mutableStateOf<Date?>(null) }
        val originalEndTime = remember { mutableStateOf<Date?>(null) }

        // Keyed on the session id, so the load runs once per session; if the id changes, the
        // running load is cancelled and started again.
        LaunchedEffect(session.id) {
            loadSessionEditState(viewModel, session, sessionInfo, selectedDepartmentName, selectedStageName,
                selectedCourseId, selectedShift, selectedLectureType, originalStartTime, originalEndTime, customDate,
                isLoadingSessionInfo, errorMessage, editOptionsState)
        }

        // Course and sections are filled in once both the options and the loaded session have arrived.
        LaunchedEffect(editOptionsState.value, sessionInfo.value) {
            // Restarts whenever either state value changes, so it runs again if the options or the
            // session are replaced after the first fill.
            applySessionCourseAndSections(session, editOptionsState, sessionInfo, selectedCourseId, selectedSectionIds)
        }
        val editOptions = editOptionsState.value
        val selectedDepartment = selectedDepartmentName.value
        val selectedStage = selectedStageName.value

        val colors = MaterialTheme.colorScheme
        val sections = editOptions?.sections.orEmpty()
        val courses = editOptions?.courses.orEmpty()
        // Departments and stages are each built from all sections, with nulls skipped, duplicates
        // removed and values sorted; the stage list is not narrowed by the chosen department.
        val departments = sections.mapNotNull { it.departmentName }.distinct().sorted()
        val stages = sections.mapNotNull { it.stageName }.distinct().sorted()
        // An empty normalized string means nothing is selected, and every filter below treats it
        // as a wildcard.
        val normalizedDepartment = normalizeValue(selectedDepartment)
        val normalizedStage = normalizeValue(selectedStage)
        // Collects course ids from every section that matches the selection. For example, a
        // courseIds value of "12, 7,,3" adds 12, 7 and 3. With no department or stage chosen, the
        // set stays empty.
        val allowedCourseIds = run {
            val result = mutableSetOf<String>()
            if (normalizedDepartment.isNotEmpty() || normalizedStage.isNotEmpty()) {
                sections.forEach { section ->
                    val deptOk = normalizedDepartment.isEmpty() || normalizeValue(section.departmentName) == normalizedDepartment
                    val stageOk = normalizedStage.isEmpty() || normalizeValue(section.stageName) == normalizedStage
                    if (deptOk && stageOk) {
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
                    // If the selection matches sections but none of them list course ids, every
                    // course is shown instead of an empty list.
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

                // Example: department "CS" and stage "2" with no section having both gives every
                // CS section of any stage. With no department chosen and an unmatched stage, every
                // section passes.
                if (!hasStage || hasMatchingSection) deptOk && stageOk else deptOk
            }
        }

        // usePlatformDefaultWidth = false lets the content set its own width instead of the
        // platform dialog width.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Holders are passed as MutableState rather than as values, so the content can write
            // selections back and trigger the recomputation above.
            EditSessionDialogContent(
                colorScheme = colors,
                onDismiss = onDismiss,
                isLoadingSessionInfo = isLoadingSessionInfo,
                errorMessage = errorMessage,
                session = session,
                customDate = customDate,
                context = context,
                selectedDepartmentName = selectedDepartmentName,
                sessionInfo = sessionInfo,
                departments = departments,
                selectedStageName = selectedStageName,
                selectedCourseId = selectedCourseId,
                selectedSectionIds = selectedSectionIds,
                stages = stages,
                filteredCourses = filteredCourses,
                editOptions = editOptionsState,
                sectionsOptions = sections,
                filteredSections = filteredSections,
                viewModel = viewModel,
                isLoading = isLoading,
                originalStartTime = originalStartTime,
                originalEndTime = originalEndTime,
                selectedShift = selectedShift,
                selectedLectureType = selectedLectureType,
                onSuccess = onSuccess
            )()
        }
    }
}

/**
 * Trims the value and collapses inner whitespace runs to one space, so "  Computer   Science " and
 * "Computer Science" compare equal. Null gives "", and the comparison stays case-sensitive.
 */
private fun normalizeValue(value: String?): String {
    return value?.trim()?.replace("\\s+".toRegex(), " ") ?: ""
}

/**
 * Returns "morning", "evening" or null. Null input and unknown labels both give null.
 */
internal fun normalizeShiftValue(value: String?): String? {
    return when (value?.trim()?.lowercase(Locale.getDefault())) {
        "morning", "صباح", "صباحي" -> "morning"
        "evening", "مساء", "مسائي" -> "evening"
        else -> null
    }
}

/**
 * Returns "practical", "theoretical" or null, matching labels after trimming and lowercasing.
 */
internal fun normalizeLectureTypeValue(value: String?): String? {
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
