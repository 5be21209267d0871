/*
 * Fills the section dropdown's column with one item per filtered option, or with a single
 * placeholder item when nothing matches. Each option item reads the shared selection state to get
 * its checked flag. Clicking it runs a SectionSelectionToggle built from that flag, the option id
 * and the same selection state.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.draretec.colleges.data.api.SectionOption
import com.draretec.colleges.data.api.SessionEditOptionsResponse

internal class ExposedDropdownMenuContent(
    private val filteredSections: List<SectionOption>,
    private val colorScheme: ColorScheme,
    private val editOptions: MutableState<SessionEditOptionsResponse?>,
    private val sectionExpanded: MutableState<Boolean>,
    private val selectedSectionIds: MutableState<List<String>>
):
    @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(
        menuScope: ColumnScope
    ) {
        if (filteredSections.isEmpty()) {
            DropdownMenuItem(
                text = {
                    NoSectionsText(
                        colorScheme = colorScheme,
                        editOptions = editOptions
                    )
                },
                onClick = remember { CollapseSectionMenu(sectionExpanded) },
                colors = MenuDefaults.itemColors(
                    textColor = colorScheme.onSurface
                )
            )
        } else {
            for (option in filteredSections) {
                val id = option.id
                // The checked flag is read from the state on every composition, so a selection
                // change recomposes the item with the new value.
                val checked = selectedSectionIds.value.contains(id)
                // Each item toggles its section in the selection
                DropdownMenuItem(
                    text = {
                        SectionOptionText(
                            checked = checked,
                            colorScheme = colorScheme,
                            option = option
                        )
                    },
                    onClick = remember(checked, id) {
                        // The handler is keyed on checked and id so it is rebuilt whenever the
                        // item's checked state flips; a handler kept from before would still carry
                        // the old flag.
                        SectionSelectionToggle(checked, id, selectedSectionIds)
                    },
                    colors = MenuDefaults.itemColors(
                        textColor = colorScheme.onSurface
                    )
                )
            }
        }
    }
}
