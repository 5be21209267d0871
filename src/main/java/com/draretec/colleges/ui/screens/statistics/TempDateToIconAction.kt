/*
 * The upper-bound counterpart of TempDateFromIconAction: it calls showDatePicker with the current
 * to-date and a TempDateToIconSetter for the result.
 */
package com.draretec.colleges.ui.screens.statistics

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.Date

internal class TempDateToIconAction(
    private val context: Context,
    private val tempDateToState: MutableState<Date?>,
) : () -> Unit {
    override fun invoke() {
        showDatePicker(context, tempDateToState.value, TempDateToIconSetter(tempDateToState))
    }
}
