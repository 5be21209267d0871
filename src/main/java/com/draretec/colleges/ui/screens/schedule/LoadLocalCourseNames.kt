/*
 * Fetches the view model's local course names and stores them in a Compose state holder,
 * suspending during the fetch.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal suspend fun loadLocalCourseNames(
    viewModel: ScheduleViewModel,
    localCourseNames: MutableState<List<String>>
) {
    try {
        val names = viewModel.getAllLocalCourseNames()
        localCourseNames.value = names
    } catch (e: Exception) {
        // On failure the state keeps its previous list and only the message is printed.
        println("خطأ في تحميل أسماء المواد المحلية: ${e.message}")
    }
}
