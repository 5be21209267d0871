/*
 * Calls showDatePicker with the current from-date and a TempDateFromSetter. It has the same shape
 * as TempDateFromIconAction and differs only in which setter class it passes.
 */
package com.draretec.colleges.ui.screens.statistics

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.Date

internal class TempDateFromPickerAction(
    private val context: Context,
    private val tempDateFromState: MutableState<Date?>,
) : () -> Unit {
    override fun invoke() {
        showDatePicker(
            context,
            tempDateFromState.value,
            TempDateFromSetter(tempDateFromState)
        )
    }
}
