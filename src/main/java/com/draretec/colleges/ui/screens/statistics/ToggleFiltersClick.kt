/*
 * Click handler that inverts the shared showFilters flag and logs its value to the console before
 * and after the change.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState

class ToggleFiltersClick(
    private val showFilters: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        println("\ud83d\udd27 StatisticsScreen: \u062a\u0645 \u0627\u0644\u0646\u0642\u0631 \u0639\u0644\u0649 \u0632\u0631 \u0627\u0644\u0641\u0644\u0627\u062a\u0631\u060c \u0627\u0644\u062d\u0627\u0644\u0629 \u0627\u0644\u062d\u0627\u0644\u064a\u0629: ${showFilters.value}")
        // Each call inverts the flag, so two clicks in a row bring it back to its starting value.
        showFilters.value = !showFilters.value
        println("\ud83d\udd27 StatisticsScreen: \u0627\u0644\u062d\u0627\u0644\u0629 \u0627\u0644\u062c\u062f\u064a\u062f\u0629: ${showFilters.value}")
    }
}
