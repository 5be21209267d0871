/*
 * Fills a dropdown column with section filter choices and writes each choice into state that the
 * caller shares. SectionFilterField passes in the same two MutableState objects that it reads to
 * show the label and open the menu.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Menu entries: "all sections" clears the filter, each section entry selects it; both close the menu.
@Composable
internal fun ColumnScope.SectionDropdownContent(
    availableSections: List<String>,
    selectedSectionFilter: MutableState<String?>,
    sectionExpanded: MutableState<Boolean>,
) {
    // The keyless remember keeps the lambda that captured the first state objects, so callers must
    // pass the same MutableState instances on every recomposition.
    DropdownMenuItem(
        text = { Text("جميع الشعب") },
        onClick =
            remember {
                {
                    // Null means no filter; SectionFilterField then shows this same all-sections
                    // label.
                    selectedSectionFilter.value = null
                    sectionExpanded.value = false
                }
            },
    )
    // Each handler is keyed on its section string, so a renamed section gets a fresh lambda;
    // duplicate names appear twice and select the same value.
    availableSections.forEach { sec ->
        DropdownMenuItem(
            text = { Text(sec) },
            onClick =
                remember(sec) {
                    {
                        selectedSectionFilter.value = sec
                        sectionExpanded.value = false
                    }
                },
        )
    }
}
