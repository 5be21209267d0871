/*
 * Refreshes the local course names state from the view model with the same fetch-and-assign steps
 * as loadLocalCourseNames.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal suspend fun updateLocalCourseNames(
    viewModel: ScheduleViewModel,
    localCourseNames: MutableState<List<String>>
) {
    try {
        val names = viewModel.getAllLocalCourseNames()
        localCourseNames.value = names
    } catch (e: Exception) {
        // Errors are printed and not rethrown.
        println("خطأ في تحديث أسماء المواد المحلية: ${e.message}")
    }
}
