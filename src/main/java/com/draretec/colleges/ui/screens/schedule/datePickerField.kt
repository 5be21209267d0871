/*
 * Builds column content that shows a chosen calendar date in a read-only text field that opens a
 * date picker. The field reads customDate only for display and never writes it. A click on the
 * field and a click on its trailing icon each only set showDatePicker to true, through handlers
 * built by the two open helpers.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal fun datePickerField(customDate: MutableState<Calendar>, showDatePicker: MutableState<Boolean>): (@Composable ColumnScope.() -> Unit) = {
                    val selectedDate = customDate.value
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val dateString = dateFormat.format(selectedDate.time)

                    OutlinedTextField(
                        value = dateString,
                        onValueChange = IgnoreTextChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = remember { openDatePickerFromField(showDatePicker) }),
                        readOnly = true,
                        trailingIcon = datePickerTrailingIcon(showDatePicker)
                    )
                }
