/*
 * Save handler for the profile edit dialog: it clears old messages, builds full phone numbers,
 * keeps only fields that differ from the loaded ProfileData and sends them to
 * ProfileViewModel.updateProfile. The callback from that call ends the loading state and either
 * shows the success message and calls onSave, or shows the error.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class EditProfileDialogSaveAction(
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
) : Function0<Unit> {
    override fun invoke() {
        // Messages are reset before the request so a result from an earlier save is not shown
        // alongside the new one.
        isLoading.value = true
        errorMessage.value = null
        successMessage.value = null
        // Build full phone numbers with country code
        val fullPhone =
            if (phone.value.isNotEmpty()) "${selectedCountryCode.value}${phone.value}" else null
        // The country code is prefixed only when a number was typed; e.g. code "+1" with phone
        // "5550100" gives "+15550100", while an empty phone gives null whatever code is selected.
        val fullParentPhone =
            if (parentPhone.value.isNotEmpty()) "${selectedParentCountryCode.value}${parentPhone.value}" else null
        // Only send fields that changed from original profile data
        val newUsername =
            username.value.takeIf { it.isNotEmpty() && it != profileData.username }
        // Null means not sent: an empty field and a field equal to the stored value both become
        // null, so updateProfile receives them the same way.
        val newPhone = fullPhone.takeIf { it != null && it != profileData.phone }
        val newTelegram = telegram.value.takeIf { it.isNotEmpty() && it != profileData.telegram }
        val newGender = gender.value.takeIf { it.isNotEmpty() && it != profileData.gender }
        val newBio = bio.value.takeIf { it.isNotEmpty() && it != profileData.bio }
        val newParentName =
            parentName.value.takeIf { it.isNotEmpty() && it != profileData.parent_name }
        val newParentRelationship =
            parentRelationship.value.takeIf { it.isNotEmpty() && it != profileData.parent_relationship }
        val newParentPhone = fullParentPhone.takeIf { it != null && it != profileData.parent_phone }
        viewModel.updateProfile(
            username = newUsername,
            phone = newPhone,
            telegram = newTelegram,
            gender = newGender,
            bio = newBio,
            parentName = newParentName,
            parentRelationship = newParentRelationship,
            parentPhone = newParentPhone,
        ) { success, message ->
            isLoading.value = false
            if (success) {
                successMessage.value = message
                // onSave gets the profileData passed to the constructor, not the edited values.
                onSave(profileData)
            } else {
                errorMessage.value = message
            }
        }
    }
}
