/*
 * Lets a lazy list item render the profile completion section for one profile. An edit click is
 * wired to the edit-profile dialog through a MutableState flag that the caller owns and shares.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ProfileCompletionItem(
    private val profile: ProfileData,
    private val showEditProfileDialog: MutableState<Boolean>
) {
    /**
     * Lazy list item content showing [ProfileCompletionSection]; editing opens the edit profile dialog.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The edit lambda only writes true into the captured state, so the change is seen wherever
        // that same state object is read.
        ProfileCompletionSection(
            profile = profile,
            onEditClick = { showEditProfileDialog.value = true }
        )
    }
}
