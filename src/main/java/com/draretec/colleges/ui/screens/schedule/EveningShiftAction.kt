/*
 * Renders one radio option for the evening shift: the button is selected when shift equals
 * "evening", and a click passes "evening" to setShift.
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
internal fun EveningShiftAction(
    shift: String,
    setShift: (String) -> Unit
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
    ) {
        // The caller owns shift, so sharing one shift value with MorningShiftAction makes both
        // rows act as a single radio group.
        RadioButton(
            selected = shift == "evening",
            onClick = { setShift("evening") }
        )
        // Only the button takes clicks; this label has no click handler.
        Text("دوام مسائي", style = MaterialTheme.typography.bodyLarge)
    }
}
