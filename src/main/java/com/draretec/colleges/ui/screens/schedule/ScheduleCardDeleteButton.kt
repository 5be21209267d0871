/*
 * Renders a red text button that runs the delete handler on click and draws the caller's content
 * inside.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel

@Composable
internal fun ScheduleCardDeleteButton(
    viewModel: ScheduleViewModel,
    item: ScheduleItem,
    showDeleteAlert: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    // The handler is built anew on each recomposition and is not remembered as in the cancel and
    // OK buttons. Each click therefore uses the viewModel, item and showDeleteAlert from the
    // latest composition.
    TextButton(
        onClick = scheduleCardDeleteAction(viewModel, item, showDeleteAlert),
        colors = ButtonDefaults.textButtonColors(contentColor = Color.Red),
        content = content
    )
}
