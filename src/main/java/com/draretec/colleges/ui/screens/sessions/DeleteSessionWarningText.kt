/*
 * Renders the body text of a session delete confirmation, splicing the selected session's present
 * and absent counts into a fixed message read from shared state.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session

@Composable
fun DeleteSessionWarningText(sessionToDelete: MutableState<Session?>) {
    val session = sessionToDelete.value
    val presentCount = session?.presentCount
    val absentCount = sessionToDelete.value?.absentCount
    // A null session or null count shows as 0, so a session with 5 present and a null absent count
    // yields 5 and 0 in the message.
    Text(text = "\u0623\u0646\u062a \u0639\u0644\u0649 \u0648\u0634\u0643 \u062d\u0630\u0641 \u062c\u0644\u0633\u0629 \u062a\u062d\u062a\u0648\u064a \u0639\u0644\u0649 " + (presentCount ?: 0) + " \u0637\u0627\u0644\u0628 \u062d\u0627\u0636\u0631 \u0648 " + (absentCount ?: 0) + " \u0637\u0627\u0644\u0628 \u063a\u0627\u0626\u0628.")
}
