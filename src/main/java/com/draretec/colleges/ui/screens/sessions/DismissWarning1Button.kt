/*
 * Renders a text button that dismisses the first delete warning by handing the shared warning flag
 * and selected-session state to DismissWarning1Action.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.draretec.colleges.data.models.Session

@Composable
fun DismissWarning1Button(showWarning1: MutableState<Boolean>, sessionToDelete: MutableState<Session?>) {
    TextButton(
        onClick = remember { DismissWarning1Action(showWarning1, sessionToDelete) },
        content = { Text("إلغاء") }
    )
}
