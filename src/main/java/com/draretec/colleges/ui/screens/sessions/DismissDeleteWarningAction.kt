/*
 * Closes the second warning and clears the selected session, so a later delete step finds nothing
 * to act on.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session

internal class DismissDeleteWarningAction(
    private val showWarning2: MutableState<Boolean>,
    private val sessionToDelete: MutableState<Session?>
) : () -> Unit {
    override fun invoke() {
        showWarning2.value = false
        sessionToDelete.value = null
    }
}
