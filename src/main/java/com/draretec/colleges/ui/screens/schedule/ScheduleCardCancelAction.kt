/*
 * Returns a click handler that sets showDeleteAlert to false and does nothing else.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal fun scheduleCardCancelAction(showDeleteAlert: MutableState<Boolean>): () -> Unit = {
    showDeleteAlert.value = false
}
