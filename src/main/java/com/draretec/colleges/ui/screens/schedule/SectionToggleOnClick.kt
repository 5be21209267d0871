/*
 * Click callback that flips the section id's membership in the selected set, so repeated clicks
 * alternate between selected and unselected.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.FilterSection

internal class SectionToggleOnClick(
        private val section: FilterSection,
        private val selectedSectionIds: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        selectedSectionIds.value =
                if (selectedSectionIds.value.contains(section.id)) {
                    // The id is already selected, so it is removed: for example, {"a","b"} with id
                    // "b" becomes {"a"}.
                    selectedSectionIds.value - section.id
                } else {
                    selectedSectionIds.value + section.id
                }
    }
}
