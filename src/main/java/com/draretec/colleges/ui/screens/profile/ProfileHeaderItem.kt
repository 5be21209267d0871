/*
 * Places the student header in a lazy list item and connects it to three mutable state holders
 * owned by the caller. Their values are read here, so changing any of them recomposes the header.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.ProfileHeaderItem(
    profile: ProfileData,
    showImagePicker: MutableState<Boolean>,
    isUploadingImage: MutableState<Boolean>,
    isProfileBlurred: MutableState<Boolean>
) {
    // Tapping the image only sets showImagePicker to true; the caller must watch that flag to open
    // the picker. Each blur toggle flips the shared state.
    StudentHeaderView(
        profile = profile,
        onImageClick = {
            println("ProfileScreen: onImageClick تم استدعاؤه")
            showImagePicker.value = true
            println("ProfileScreen: showImagePicker = ${showImagePicker.value}")
        },
        isUploadingImage = isUploadingImage.value,
        isBlurred = isProfileBlurred.value,
        onBlurToggle = { isProfileBlurred.value = !isProfileBlurred.value }
    )
}
