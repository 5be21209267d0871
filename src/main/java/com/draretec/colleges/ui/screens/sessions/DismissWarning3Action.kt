/*
 * Closes the third warning without deleting and clears sessionToDelete, so DeleteSessionAction
 * would then find no session to delete.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session

internal class DismissWarning3Action(
    private val showWarning3: MutableState<Boolean>,
    private val sessionToDelete: MutableState<Session?>
) : () -> Unit {
    override fun invoke() {
        showWarning3.value = false
        sessionToDelete.value = null
    }
}
