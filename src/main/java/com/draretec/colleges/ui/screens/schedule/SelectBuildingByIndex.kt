/*
 * Sets the selected building to the entry at the given index of the available buildings, or to
 * null when the index is out of range.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class SelectBuildingByIndex(
    private val availableBuildings: MutableState<List<String>>,
    private val selectedBuilding: MutableState<String?>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        selectedBuilding.value = availableBuildings.value.getOrNull(index)
    }
}
