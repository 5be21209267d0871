/*
 * Lets a lazy list item render the personal info section for one profile. Edit clicks open the
 * edit-profile dialog by setting a MutableState flag that the caller shares.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ProfilePersonalInfoItem(
    private val profile: ProfileData,
    private val showEditProfileDialog: MutableState<Boolean>
) {
    /**
     * Lazy list item content showing [PersonalInfoSection]; editing opens the edit profile dialog.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The edit lambda only sets the captured flag to true. Closing the dialog means clearing
        // that same state elsewhere.
        PersonalInfoSection(
            profile = profile,
            onEditClick = { showEditProfileDialog.value = true }
        )
    }
}
