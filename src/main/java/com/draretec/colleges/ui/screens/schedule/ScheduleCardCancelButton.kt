/*
 * Renders a text button whose click sets showDeleteAlert to false, and draws whatever content the
 * caller supplies inside the button's row.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ScheduleCardCancelButton(
    showDeleteAlert: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    // remember has no keys, so the handler stays bound to the first showDeleteAlert passed in, and
    // callers must keep passing that same state object.
    val onClick = remember { scheduleCardCancelAction(showDeleteAlert) }
    TextButton(
        onClick = onClick,
        content = content
    )
}
