/*
 * Produces lazy-list content with one DayButton per day that has lectures, highlighting the
 * selected day and writing the clicked day into the shared state.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

fun dayButtonsRow(
    daysWithLectures: List<Int>,
    daysOfWeek: List<String>,
    selectedDay: MutableState<Int>
): LazyListScope.() -> Unit {
    return {
        items(daysWithLectures.size) { index ->
            val dayIndex = daysWithLectures[index]
            // Values in daysWithLectures index daysOfWeek and must be in its range.
            val dayName = daysOfWeek[dayIndex]
            val isSelected = selectedDay.value == dayIndex
            val onClick = remember(dayIndex) { { selectedDay.value = dayIndex } }

            DayButton(dayName, dayIndex, isSelected, onClick)
        }
    }
}
