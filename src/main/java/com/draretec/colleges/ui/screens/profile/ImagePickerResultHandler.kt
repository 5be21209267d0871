/*
 * Handles the image picker's result: it always hides the picker, then, if an image was chosen,
 * builds a square uCrop intent that writes to a new cache file and launches it through the crop
 * launcher. If building or launching the crop intent throws, it sets the uploading flag and passes
 * the picked URI straight to the view model's upload, along with an ImagePickedUploadDone built on
 * the same view model and flag. A null URI does nothing beyond hiding the picker.
 */
package com.draretec.colleges.ui.screens.profile

import android.graphics.Color
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.ProfileViewModel
import com.yalantis.ucrop.UCrop
import java.io.File

internal class ImagePickerResultHandler(
    private val showImagePicker: MutableState<Boolean>,
    private val context: android.content.Context,
    private val cropImageLauncher: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
    private val viewModel: ProfileViewModel,
    private val isUploadingImage: MutableState<Boolean>
) : Function1<Uri?, Unit> {
    override fun invoke(uri: Uri?) {
        println("ProfileScreen: imagePickerLauncher تم استدعاؤه")
        println("ProfileScreen: URI المحدد = $uri")
        // The picker flag is cleared first, so it goes down for null and non-null URIs alike, and
        // also when cropping fails.
        showImagePicker.value = false

        if (uri != null) {
            println("ProfileScreen: بدء إعداد القص...")
            // The millisecond timestamp gives each crop its own cache file,
            // cropped_profile_<millis>.jpg, so a new crop does not write over an earlier output.
            val destUri = Uri.fromFile(File(context.cacheDir, "cropped_profile_${System.currentTimeMillis()}.jpg"))

            // These options style the crop screen and set JPEG quality 90; the 1:1 ratio and the
            // 1000 by 1000 size cap come from the builder below.
            val options = UCrop.Options().apply {
                setCircleDimmedLayer(false)
                setShowCropGrid(true)
                setCompressionQuality(90)
                setHideBottomControls(false)
                setFreeStyleCropEnabled(true)
                setShowCropFrame(true)
                setToolbarTitle("تعديل الصورة")
                setToolbarColor(Color.WHITE)
                setStatusBarColor(Color.parseColor("#F2F2F7"))
                setToolbarWidgetColor(Color.BLACK)
                setDimmedLayerColor(Color.parseColor("#AA000000"))
                setCropFrameColor(Color.WHITE)
                setCropGridColor(Color.WHITE)
            }

            try {
                val cropIntent = UCrop.of(uri, destUri)
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(1000, 1000)
                    .withOptions(options)
                    .getIntent(context)

                // The cropped image comes back through cropImageLauncher's own result callback, so
                // this handler's work ends once the intent is launched.
                cropImageLauncher.launch(cropIntent)
            } catch (e: Exception) {
                // Cropping could not be started, so the original image is uploaded as is
                println("ProfileScreen: خطأ في بدء القص: ${e.message}")
                // The flag is raised before the upload call, and the same flag object is handed to
                // ImagePickedUploadDone.
                isUploadingImage.value = true
                viewModel.uploadProfileImage(
                    uri,
                    ImagePickedUploadDone(viewModel, isUploadingImage)
                )
            }
        }
    }
}
