package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session

internal class DeleteSessionResultHandler(
    private val isDeletingSessionId: MutableState<String?>,
    private val sessionToDelete: MutableState<Session?>,
    private val deleteErrorMessage: MutableState<String?>
) : (Result<String>) -> Unit {
    override fun invoke(result: Result<String>) {
        // Cleared on both outcomes so no session stays marked as being deleted.
        isDeletingSessionId.value = null
        if (result.isSuccess) {
            sessionToDelete.value = null
            return
        }
        if (result.isFailure) {
            // The exception message can be null, in which case a generic message is used so the
            // failure is still shown.
            val e = result.exceptionOrNull()
            deleteErrorMessage.value = e?.message ?: "فشل حذف الجلسة"
            sessionToDelete.value = null
        }
    }
}
