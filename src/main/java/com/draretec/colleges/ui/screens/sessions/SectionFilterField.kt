/*
 * Shows the current section filter in a text field that anchors an exposed dropdown menu. It reads
 * the shared expanded flag but never sets it to true. The text changes only through
 * SectionDropdownContent, which writes selectedSectionFilter and clears sectionExpanded. Because
 * it extends ExposedDropdownMenuBoxScope, it must be called inside an ExposedDropdownMenuBox,
 * whose scope supplies menuAnchor and ExposedDropdownMenu.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection

// Read-only section filter field with its dropdown menu.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.SectionFilterField(
    colorScheme: ColorScheme,
    selectedSectionFilter: MutableState<String?>,
    sectionExpanded: MutableState<Boolean>,
    availableSections: List<String>,
) {
    // A null filter shows the same label as the menu's clearing entry, so the field and the menu
    // agree.
    val value = selectedSectionFilter.value ?: "جميع الشعب"
    // With onValueChange a no-op and readOnly set, the shown value follows only the state;
    // menuAnchor ties the menu's position and width to this field.
    TextField(
        value = value,
        onValueChange = {},
        readOnly = true,
        label = { Text("الشعبة") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = sectionExpanded.value) },
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        colors =
            TextFieldDefaults.colors(
                focusedContainerColor = colorScheme.surface,
                unfocusedContainerColor = colorScheme.surface,
            ),
        textStyle = TextStyle(textDirection = TextDirection.Rtl),
    )
    // Dismissing the menu, for example by tapping outside it, only collapses it and leaves the
    // filter unchanged.
    ExposedDropdownMenu(
        expanded = sectionExpanded.value,
        onDismissRequest = remember { { sectionExpanded.value = false } },
        content = { SectionDropdownContent(availableSections, selectedSectionFilter, sectionExpanded) },
    )
}
