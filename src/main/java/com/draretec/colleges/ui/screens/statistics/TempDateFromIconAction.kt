/*
 * Calls showDatePicker with the current from-date as its starting value and a
 * TempDateFromIconSetter, which writes a picked date back into the same state.
 */
package com.draretec.colleges.ui.screens.statistics

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.Date

internal class TempDateFromIconAction(
    private val context: Context,
    private val tempDateFromState: MutableState<Date?>,
) : () -> Unit {
    override fun invoke() {
        showDatePicker(context, tempDateFromState.value, TempDateFromIconSetter(tempDateFromState))
    }
}
