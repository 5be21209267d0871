/*
 * Reloads local lectures by delegating straight to the schedule view model.
 */
package com.draretec.colleges.ui.screens.schedule

import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

internal suspend fun refreshLocalLectures(viewModel: ScheduleViewModel) {
    viewModel.loadLocalLectures()
}
