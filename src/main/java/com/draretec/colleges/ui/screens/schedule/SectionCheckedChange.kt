/*
 * Checkbox callback that adds the section id to the selected set when checked and removes it
 * otherwise.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.FilterSection

internal class SectionCheckedChange(
        private val section: FilterSection,
        private val selectedSectionIds: MutableState<Set<String>>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Writes a new set rather than mutating the old one. Re-adding a present id or removing an
        // absent one leaves the contents unchanged.
        selectedSectionIds.value =
                if (checked) selectedSectionIds.value + section.id
                else selectedSectionIds.value - section.id
    }
}
