/*
 * Handles the result of a UCrop crop screen. On success with a non-null output URI, it logs the
 * URI and asks the view model to upload the cropped image, passing CropUploadDone as the
 * completion callback. A cancelled result or a result without data does nothing. An error result
 * only logs UCrop's error.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

import com.draretec.colleges.ui.viewmodels.ProfileViewModel
import com.yalantis.ucrop.UCrop

internal class CropResultHandler(
    private val viewModel: ProfileViewModel,
    private val isUploadingImage: MutableState<Boolean>,
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        if (result.resultCode == android.app.Activity.RESULT_OK && result.data != null) {
            val resultUri = UCrop.getOutput(result.data!!)
            if (resultUri != null) {
                val mSB = StringBuilder()
                mSB.append("ProfileScreen: تم قص الصورة بنجاح: ")
                mSB.append(resultUri)
                println(mSB.toString())
                // Raised before the upload starts; CropUploadDone clears it when the upload
                // finishes, whether it succeeded or failed.
                isUploadingImage.value = true
                viewModel.uploadProfileImage(resultUri, CropUploadDone(viewModel, isUploadingImage))
            }
        } else if (result.resultCode == UCrop.RESULT_ERROR) {
            val mSB = StringBuilder()
            mSB.append("ProfileScreen: خطأ في القص: ")
            mSB.append(UCrop.getError(result.data!!))
            println(mSB.toString())
        }
    }
}
