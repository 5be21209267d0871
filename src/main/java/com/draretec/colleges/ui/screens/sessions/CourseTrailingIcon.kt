/*
 * Renders the standard dropdown arrow for the course field, reading the shared expanded flag so
 * the arrow flips whenever the menu opens or closes.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CourseTrailingIcon(
    courseExpanded: MutableState<Boolean>
) {
    ExposedDropdownMenuDefaults.TrailingIcon(courseExpanded.value)
}
