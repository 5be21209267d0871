/*
 * Callback that passes each new building-name string, untrimmed, to setNewBuildingName along with
 * its held state.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class BuildingNameChanged(
        private val newBuildingNameDelegate: MutableState<String>
) : Function1<String, Unit> {
        override fun invoke(it: String) {
            setNewBuildingName(newBuildingNameDelegate, it)
        }
}
