/*
 * Completion callback for an upload of a picked image: it clears the shared upload flag whatever
 * the outcome and reloads the profile only on success, without logging.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class ImagePickedUploadDone(
    private val viewModel: ProfileViewModel,
    private val isUploadingImage: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        isUploadingImage.value = false
        if (success) {
            viewModel.loadProfile()
        }
    }
}
