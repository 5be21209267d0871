/*
 * A callback that stores the picked date, null included, as the temporary to-date, replacing any
 * earlier value.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState
import java.util.Date

internal class TempDateToSetter(
    private val tempDateToState: MutableState<Date?>,
) : (Date?) -> Unit {
    override fun invoke(selectedDate: Date?) {
        tempDateToState.value = selectedDate
    }
}
