/*
 * Fills a lazy list with one SessionCard per filtered session and wires each card's callbacks to
 * dialog state owned by the caller. Tapping a card selects the session, starts loading its
 * attendance and opens the attendance dialog. Editing selects the session and opens the edit
 * dialog. Deleting stores the session as pending deletion and raises the first warning.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionsState
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

internal class SessionsLazyList(
    private val sessionsState: State<SessionsState>,
    private val userRole: State<String?>,
    private val viewModel: SessionsViewModel,
    private val selectedSession: MutableState<Session?>,
    private val showAttendanceDialog: MutableState<Boolean>,
    private val showEditDialog: MutableState<Boolean>,
    private val sessionToDelete: MutableState<Session?>,
    private val showWarning1: MutableState<Boolean>,
    private val isDeletingSessionId: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // No key is passed, so items are identified by position in the filtered list.
        scope.items(sessionsState.value.filteredSessions) { session ->
            // Only these roles may edit or delete sessions
            val canEdit = userRole.value.equals("Developer", ignoreCase = true) ||
                userRole.value.equals("Head of Department", ignoreCase = true) ||
                userRole.value.equals("Teacher", ignoreCase = true)

            // Unlike onEdit and onDelete, this lambda is not remembered, so a new instance is
            // built on every recomposition of the item.
            val onClick = {
                selectedSession.value = session
                viewModel.loadSessionAttendance(session.id)
                showAttendanceDialog.value = true
            }
            // The remember call keyed on session keeps the same lambda until the item's session
            // changes.
            val onEdit = remember(session) {
                {
                    selectedSession.value = session
                    showEditDialog.value = true
                }
            }
            val onDelete = remember(session) {
                {
                    sessionToDelete.value = session
                    showWarning1.value = true
                }
            }

            // The last argument is true only for the card whose id equals the id currently being
            // deleted.
            SessionCard(
                session,
                onClick,
                onEdit,
                onDelete,
                canEdit,
                isDeletingSessionId.value == session.id
            )
        }
    }
}
