/*
 * Renders the edit-profile dialog body with right-to-left layout forced, passing every constructor
 * value to it unchanged. Only references are kept, so the MutableState fields are the same state
 * objects the caller holds.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class EditProfileRtlContent(
    private val isRegularStudentOnly: Boolean,
    private val onDismiss: () -> Unit,
    private val viewModel: ProfileViewModel,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val successMessage: MutableState<String?>,
    private val phone: MutableState<String>,
    private val selectedCountryCode: MutableState<String>,
    private val parentPhone: MutableState<String>,
    private val selectedParentCountryCode: MutableState<String>,
    private val username: MutableState<String>,
    private val profileData: ProfileData,
    private val telegram: MutableState<String>,
    private val gender: MutableState<String>,
    private val bio: MutableState<String>,
    private val parentName: MutableState<String>,
    private val parentRelationship: MutableState<String>,
    private val onSave: (ProfileData) -> Unit,
    private val countryCodes: List<CountryCode>,
) {
    @Composable
    operator fun invoke() {
        // Providing Rtl mirrors layout for everything composed inside, overriding the direction
        // that comes from the device locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // A fresh body holder is built each time this runs and is invoked at once with the
            // same arguments.
            EditProfileDialogBody(
                isRegularStudentOnly = isRegularStudentOnly,
                onDismiss = onDismiss,
                viewModel = viewModel,
                isLoading = isLoading,
                errorMessage = errorMessage,
                successMessage = successMessage,
                phone = phone,
                selectedCountryCode = selectedCountryCode,
                parentPhone = parentPhone,
                selectedParentCountryCode = selectedParentCountryCode,
                username = username,
                profileData = profileData,
                telegram = telegram,
                gender = gender,
                bio = bio,
                parentName = parentName,
                parentRelationship = parentRelationship,
                onSave = onSave,
                countryCodes = countryCodes,
            ).invoke()
        }
    }
}
