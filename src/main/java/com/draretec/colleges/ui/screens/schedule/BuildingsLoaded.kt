/*
 * Receives a loaded list of building names and passes it unchanged to setAvailableBuildings with
 * the held state.
 */
package com.draretec.colleges.ui.screens.schedule

internal class BuildingsLoaded(
        private val availableBuildingsDelegate:
                androidx.compose.runtime.MutableState<List<String>>
) : (List<String>) -> Unit {
    override fun invoke(buildings: List<String>) {
        setAvailableBuildings(availableBuildingsDelegate, buildings)
    }
}
