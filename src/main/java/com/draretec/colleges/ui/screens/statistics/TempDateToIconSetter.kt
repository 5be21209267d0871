/*
 * A callback that writes the received date, null included, straight into the to-date state.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState
import java.util.Date

internal class TempDateToIconSetter(
    private val tempDateToState: MutableState<Date?>,
) : (Date?) -> Unit {
    override fun invoke(it: Date?) {
        tempDateToState.value = it
    }
}
