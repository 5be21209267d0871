/*
 * Renders a text button with a fixed blue-ish content colour whose click sets showUploadAlert to
 * false.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

@Composable
internal fun ScheduleCardUploadOkButton(
    showUploadAlert: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    // Keyless remember keeps the first showUploadAlert captured, so later calls must pass the same
    // state instance for the click to have effect.
    val onClick = remember { scheduleCardUploadAlertOkAction(showUploadAlert) }
    TextButton(
        onClick = onClick,
        colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFF007AFF)),
        content = content
    )
}
