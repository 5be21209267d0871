/*
 * Returns a click handler that sets showUploadAlert to false and does nothing else.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal fun scheduleCardHideUploadAlertAction(showUploadAlert: MutableState<Boolean>): () -> Unit = {
    showUploadAlert.value = false
}
