/*
 * Fills a lazy row with teacher and student stat cards from fixed counts.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.lazy.LazyListScope

internal class DepartmentStatsRowContent(
    private val totalTeachers: Int,
    private val totalStudents: Int,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Each card is its own item, and this call order sets their order in the row.
        lazyRow.item {
            with(TeachersStatItem(totalTeachers = totalTeachers)) { invoke() }
        }
        lazyRow.item {
            with(StudentsStatItem(totalStudents = totalStudents)) { invoke() }
        }
    }
}
