/*
 * Builds the anchor field and dropdown of a multi-select section picker as an object that is
 * itself a composable lambda with an ExposedDropdownMenuBoxScope receiver. The read-only field
 * shows the current selection. The menu it anchors renders ExposedDropdownMenuContent, built from
 * the same MutableState objects. Expansion and selection state are owned by the caller and only
 * read or passed on here, so any change in them recomposes both the field and the menu.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.foundation.layout.fillMaxWidth
import com.draretec.colleges.data.api.SectionOption
import com.draretec.colleges.data.api.SessionEditOptionsResponse

/**
 * sectionsOptions is used only to look up labels for the field text, while filteredSections
 * supplies the items the menu lists.
 */
internal class ExposedDropdownMenuBoxContent(
    private val colorScheme: ColorScheme,
    private val selectedSectionIds: MutableState<List<String>>,
    private val sectionsOptions: List<SectionOption>,
    private val sectionExpanded: MutableState<Boolean>,
    private val filteredSections: List<SectionOption>,
    private val editOptions: MutableState<SessionEditOptionsResponse?>
):
    @Composable ExposedDropdownMenuBoxScope.() -> Unit {
    @Composable
    override fun invoke(
        boxScope: ExposedDropdownMenuBoxScope
    ) {
        // Reading the state here during composition makes the field recompose when the selection
        // changes; for ids ["a","b"] where only "a" has an option labelled "A", the field shows
        // "A, b".
        val selectedIds = selectedSectionIds.value
        OutlinedTextField(
            // Selected section ids are shown by their option labels
            value = if (selectedIds.isNotEmpty()) selectedIds.joinToString(", ") { id ->
                sectionsOptions.firstOrNull { it.id == id }?.label ?: id
            } else "",
            onValueChange = NoOpValueChange,
            modifier = with(boxScope) {
                // menuAnchor is a member of the box scope, so it is reached through
                // with(boxScope); it lets the menu position itself against this field.
                Modifier
                    .fillMaxWidth()
                    .menuAnchor()
            },
            readOnly = true,
            textStyle = TextStyle(textDirection = TextDirection.Rtl),
            label = { SectionFieldLabel(colorScheme = colorScheme) },
            trailingIcon = { SectionFieldTrailingIcon(sectionExpanded = sectionExpanded) },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colorScheme.onSurface,
                unfocusedTextColor = colorScheme.onSurface,
                focusedBorderColor = colorScheme.primary,
                unfocusedBorderColor = colorScheme.outline
            )
        )
        // remember with no keys keeps the dismiss handler built on first composition, which holds
        // the sectionExpanded object passed in at that time.
        boxScope.ExposedDropdownMenu(
            expanded = sectionExpanded.value,
            onDismissRequest = remember { CollapseSectionMenu(sectionExpanded) },
            content = ExposedDropdownMenuContent(
                filteredSections, colorScheme, editOptions, sectionExpanded,
                selectedSectionIds
            )
        )
    }
}
