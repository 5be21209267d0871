/*
 * Builds a handler that only sets the given flag to true.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal fun openDatePickerFromIcon(showDatePicker: MutableState<Boolean>): () -> Unit = { showDatePicker.value = true }
