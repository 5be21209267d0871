/*
 * Renders a full-width row of two shift options bound to shared shift state. Clicking one writes
 * its key, "morning" or "evening". An option shows as selected only while the state equals that
 * exact key.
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
internal fun ColumnScope.ShiftOptionsContent(shift: MutableState<String>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // remember keeps the same inline-lambda handler across recompositions. A value outside the
        // two keys selects neither option.
        ShiftOption(
            label = "صباحي",
            selected = shift.value == "morning",
            onClick = remember { { shift.value = "morning" } }
        )
        ShiftOption(
            label = "مسائي",
            selected = shift.value == "evening",
            onClick = remember { { shift.value = "evening" } }
        )
    }
}
