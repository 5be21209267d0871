/*
 * Supplies the date field's trailing icon: a calendar icon button whose remembered click handler
 * sets showDatePicker to true.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal fun datePickerTrailingIcon(showDatePicker: MutableState<Boolean>): (@Composable () -> Unit) = {
            IconButton(onClick = remember { openDatePickerFromIcon(showDatePicker) }) {
                // A null description means accessibility services do not announce the icon.
                Icon(Icons.Default.DateRange, contentDescription = null)
            }
        }
