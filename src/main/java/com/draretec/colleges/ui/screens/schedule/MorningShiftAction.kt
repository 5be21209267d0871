/*
 * Renders one radio option for the morning shift: the button is selected when shift equals
 * "morning", and a click passes "morning" to setShift.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun MorningShiftAction(
    shift: String,
    setShift: (String) -> Unit
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
    ) {
        // This row never stores the choice itself, so pairing it with EveningShiftAction on one
        // shift value leaves at most one selected.
        RadioButton(
            selected = shift == "morning",
            onClick = { setShift("morning") }
        )
        // Clicks on this label are not handled, only on the button.
        Text("دوام صباحي", style = MaterialTheme.typography.bodyLarge)
    }
}
