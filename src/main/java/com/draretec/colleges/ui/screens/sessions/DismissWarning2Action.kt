/*
 * Hides the second warning and forgets the chosen session. Its body matches
 * DismissDeleteWarningAction step for step.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session

internal class DismissWarning2Action(
    private val showWarning2: MutableState<Boolean>,
    private val sessionToDelete: MutableState<Session?>
) : () -> Unit {
    override fun invoke() {
        showWarning2.value = false
        sessionToDelete.value = null
    }
}
