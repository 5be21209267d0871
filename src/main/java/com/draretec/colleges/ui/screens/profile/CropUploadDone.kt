/*
 * Completion callback for a cropped-image upload: it logs the outcome and clears the upload flag
 * that CropResultHandler raised. It reloads the profile only when the upload succeeded, so the new
 * image is fetched.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class CropUploadDone(
    private val viewModel: ProfileViewModel,
    private val isUploadingImage: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        val mSB = StringBuilder()
        mSB.append("ProfileScreen: نتيجة رفع الصورة = ")
        mSB.append(success)
        println(mSB.toString())
        isUploadingImage.value = false
        if (success) {
            println("ProfileScreen: إعادة تحميل البيانات الشخصية...")
            viewModel.loadProfile()
        }
    }
}
