/*
 * Holds the six totals fixed at construction and, when invoked inside a composable, passes them
 * unchanged and in the same order to OverallStatisticsCard.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.Composable

internal class OverallStatisticsItem(
    private val totalAttended: Int,
    private val totalAbsent: Int,
    private val totalAttendedHours: Int,
    private val totalAbsentHours: Int,
    private val totalExpulsions: Int,
    private val totalViolations: Int
) {
    @Composable
    operator fun invoke() {
        OverallStatisticsCard(totalAttended, totalAbsent, totalAttendedHours, totalAbsentHours, totalExpulsions, totalViolations)
    }
}
