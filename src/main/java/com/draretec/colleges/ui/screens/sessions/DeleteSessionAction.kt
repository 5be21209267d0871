/*
 * Starts deleting the session held in sessionToDelete. It records the session's id as in progress,
 * clears any old error, and passes the id to the view model with a DeleteSessionResultHandler that
 * later resets the same state.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

internal class DeleteSessionAction(
    private val viewModel: SessionsViewModel,
    private val sessionToDelete: MutableState<Session?>,
    private val isDeletingSessionId: MutableState<String?>,
    private val deleteErrorMessage: MutableState<String?>,
    private val showWarning3: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        sessionToDelete.value?.let { session ->
            isDeletingSessionId.value = session.id
            deleteErrorMessage.value = null
            viewModel.deleteSession(
                session.id,
                DeleteSessionResultHandler(isDeletingSessionId, sessionToDelete, deleteErrorMessage)
            )
        }
        // This runs even when no session was selected, so the third warning always closes.
        showWarning3.value = false
    }
}
