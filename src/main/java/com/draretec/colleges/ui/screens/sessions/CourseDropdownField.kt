/*
 * Renders the read-only course filter field and its menu inside an exposed dropdown box, using the
 * caller's expanded state. The menu offers an all-courses entry plus every course in the filters
 * state, and each choice reports an id through onCourseChange and then closes the menu.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.draretec.colleges.ui.viewmodels.FiltersState

/**
 * Dropdown field for selecting the optional course filter.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class CourseDropdownField(
    private val selectedCourse: String,
    private val expanded: MutableState<Boolean>,
    private val onCourseChange: (String) -> Unit,
    private val filtersState: FiltersState
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // Shows the matching course's name; if no course id matches, the raw selected value is
        // shown, so an empty selection gives an empty field.
        TextField(
            value = filtersState.courses.firstOrNull { it.id == selectedCourse }?.name ?: selectedCourse,
            onValueChange = { },
            readOnly = true,
            label = { Text("الدورة (اختياري)") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
            modifier = with(scope) { Modifier.fillMaxWidth().menuAnchor() })

        // The dismiss lambda is remembered without keys, so the same instance is reused across
        // recompositions.
        scope.ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = remember { { expanded.value = false } }) {
            // Sends an empty string, which clears the course filter.
            DropdownMenuItem(
                text = { Text("جميع الدورات") },
                onClick = {
                    onCourseChange("")
                    expanded.value = false
                })
            // A course with a null id or name falls back to an empty string, so picking it sends
            // the same value as the all-courses entry.
            filtersState.courses.forEach { course ->
                DropdownMenuItem(
                    text = { Text(course.name ?: "") },
                    onClick = {
                        onCourseChange(course.id ?: "")
                        expanded.value = false
                    })
            }
        }
    }
}
