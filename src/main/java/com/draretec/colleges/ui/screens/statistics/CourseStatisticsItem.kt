/*
 * Draws one course row of a lazy list: it takes the course at the given index, keeps a remembered
 * expanded flag for that row, and hands the card both the flag and a handler that writes it.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.draretec.colleges.data.models.CourseStatistics

internal class CourseStatisticsItem(
    private val items: List<CourseStatistics>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val stat = items[index]
        // The row starts collapsed and keeps its flag across recompositions, but loses it when the
        // row leaves composition.
        val courseExpanded = remember { mutableStateOf(false) }
        val onExpandedChange: (Boolean) -> Unit = remember { ExpandedChangeHandler(courseExpanded) }
        CourseStatisticsCard(
            stat,
            index,
            courseExpanded.value,
            onExpandedChange
        )
    }
}
