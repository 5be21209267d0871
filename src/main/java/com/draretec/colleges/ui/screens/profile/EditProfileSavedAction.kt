/*
 * Runs after a profile edit is saved. It closes the edit dialog and has the ProfileViewModel
 * reload the profile. The ProfileData passed in is not used, so fresh data comes only from
 * loadProfile.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class EditProfileSavedAction(
    private val viewModel: ProfileViewModel,
    private val showEditProfileDialog: MutableState<Boolean>,
) : (ProfileData) -> Unit {
    override fun invoke(profileData: ProfileData) {
        showEditProfileDialog.value = false
        // Profile updated, refresh the data
        viewModel.loadProfile()
    }
}
