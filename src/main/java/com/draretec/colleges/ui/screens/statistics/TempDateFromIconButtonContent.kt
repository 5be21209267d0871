/*
 * Composable icon button for choosing the lower date bound. Each composition wraps the given
 * context and from-date state in a new TempDateFromIconAction. A tap therefore calls
 * showDatePicker with whatever from-date is current at that moment.
 */
package com.draretec.colleges.ui.screens.statistics

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.util.Date

internal class TempDateFromIconButtonContent(
    private val context: Context,
    private val tempDateFromState: MutableState<Date?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Building the action here rather than caching it is harmless: it holds only references,
        // so every instance reads and writes the same state.
        IconButton(onClick = TempDateFromIconAction(context, tempDateFromState)) {
            Icon(
                imageVector = Icons.Filled.Event,
                contentDescription = "اختيار التاريخ من",
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
