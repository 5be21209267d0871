/*
 * A callback that stores the picked date, null included, as the temporary from-date, replacing any
 * earlier value.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState
import java.util.Date

internal class TempDateFromSetter(
    private val tempDateFromState: MutableState<Date?>,
) : (Date?) -> Unit {
    override fun invoke(selectedDate: Date?) {
        tempDateFromState.value = selectedDate
    }
}
