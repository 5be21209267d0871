/*
 * Lets a lazy list item render the data load status section. Every dependency the section needs is
 * held here: the status manager, three view models and a logout callback. The role comes from the
 * held profile. Nothing is stored or changed here; each composition passes the same held
 * references on to DataLoadStatusSection.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import com.draretec.colleges.ui.viewmodels.StudentViewModel

internal class ProfileDataLoadStatusItem(
    private val dataLoadStatusManager: DataLoadStatusManager,
    private val scheduleViewModel: ScheduleViewModel,
    private val studentViewModel: StudentViewModel,
    private val authViewModel: AuthViewModel,
    private val onLogout: () -> Unit,
    private val profile: ProfileData
) {
    /**
     * Lazy list item content showing [DataLoadStatusSection] for the profile's role.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // All arguments except the role are forwarded unchanged. userRole is read from profile on
        // each call, so it reflects whatever that profile object holds when the item composes.
        DataLoadStatusSection(
            dataLoadStatusManager = dataLoadStatusManager,
            scheduleViewModel = scheduleViewModel,
            studentViewModel = studentViewModel,
            authViewModel = authViewModel,
            onLogout = onLogout,
            userRole = profile.userRole
        )
    }
}
