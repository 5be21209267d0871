package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session

/**
 * Closes the first delete warning and drops the pending session, so nothing is deleted.
 */
internal class DismissWarning1Action(
    private val showWarning1: MutableState<Boolean>,
    private val sessionToDelete: MutableState<Session?>
) : () -> Unit {
    override fun invoke() {
        showWarning1.value = false
        sessionToDelete.value = null
    }
}
