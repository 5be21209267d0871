/*
 * Draws the cancel text button of the second warning. Clicking it runs DismissWarning2Action,
 * which hides that warning and clears sessionToDelete.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.draretec.colleges.data.models.Session

internal class DismissWarning2Button(
    private val showWarning2: MutableState<Boolean>,
    private val sessionToDelete: MutableState<Session?>
) {
    @Composable
    fun Content() {
        // This is remembered without keys, so recompositions reuse the one action built from the
        // states passed in on first composition.
        val onDismiss = remember {
            DismissWarning2Action(showWarning2, sessionToDelete)
        }
        TextButton(onClick = onDismiss, content = { Text("إلغاء") })
    }
}
