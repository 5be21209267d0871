/*
 * Draws the add-selected button's content from the two states that AddSelectedStudentsAction
 * writes. While the busy flag is true it shows a small spinner. Otherwise it shows right-to-left
 * text ending in the number of selected barcodes in parentheses. Both values are read inside the
 * composable, so it recomposes whenever either state changes.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.size

internal class AddStudentsButtonLabel(
    private val isAddingAllState: MutableState<Boolean>,
    private val selectedStudentsState: MutableState<Set<String>>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        if (isAddingAllState.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text(
                "إضافة المحددين (${selectedStudentsState.value.size})",
                fontSize = 12.sp,
                style = TextStyle(textDirection = TextDirection.Rtl)
            )
        }
    }
}
