/*
 * Renders a full-width row of two lecture-type options that read and write the shared lectureType
 * state. Each option shows as selected when the state holds its exact key, "theoretical" or
 * "practical".
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.LectureTypeOptionsContent(lectureType: MutableState<String>) {
    // Any other value, including an empty string, leaves both options unselected.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // remember keeps one click-handler instance across recompositions instead of building a
        // new one each time.
        LectureTypeOption(
            label = "نظري",
            selected = lectureType.value == "theoretical",
            onClick = remember { TheoreticalOnClick(lectureType) }
        )
        LectureTypeOption(
            label = "عملي",
            selected = lectureType.value == "practical",
            onClick = remember { PracticalOnClick(lectureType) }
        )
    }
}
