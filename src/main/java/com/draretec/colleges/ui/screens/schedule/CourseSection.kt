/*
 * Shows a course picker with each entry written as title (code), and passes the chosen course's id
 * to setSelectedCourseId; it is enabled only once selectedStageId is non-null.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.Composable

import com.draretec.colleges.data.models.FilterCourse

@Composable
internal fun CourseSection(
    availableCourses: List<FilterCourse>,
    selectedCourseId: String?,
    setSelectedCourseId: (String?) -> Unit,
    selectedStageId: String?
) {
    // A selected id not found in availableCourses shows as empty text, and an index outside the
    // list sets a null id.
    DropdownMenuField(
        value = availableCourses.find { it.id == selectedCourseId }?.let { "${it.title} (${it.code})" } ?: "",
        label = "اختر المادة",
        options = availableCourses.map { "${it.title} (${it.code})" },
        onOptionSelected = { index ->
            setSelectedCourseId(availableCourses.getOrNull(index)?.id)
        },
        enabled = selectedStageId != null
    )
}
