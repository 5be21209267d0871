/*
 * Draws the continue text button of the second warning. Clicking it runs ShowWarning3Action, which
 * hides that warning and opens the third.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ShowWarning3Button(
    private val showWarning2: MutableState<Boolean>,
    private val showWarning3: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // This is remembered without keys, so the first action instance is kept across
        // recompositions.
        val onContinue = remember {
            ShowWarning3Action(showWarning2, showWarning3)
        }
        TextButton(onClick = onContinue, content = { Text("متابعة") })
    }
}
