package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

// Stores the upload result and shows the result dialog.
internal fun scheduleCardUploadResultCallback(
    isUploadSuccess: MutableState<Boolean>,
    uploadMessage: MutableState<String>,
    showUploadAlert: MutableState<Boolean>
): (Boolean, String) -> Unit = { success, message ->
    isUploadSuccess.value = success
    uploadMessage.value = message
    showUploadAlert.value = true
}
