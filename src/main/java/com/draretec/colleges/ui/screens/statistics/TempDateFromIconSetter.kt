/*
 * Writes whatever date it receives, null included, into the from-date state.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState
import java.util.Date

internal class TempDateFromIconSetter(
    private val tempDateFromState: MutableState<Date?>,
) : (Date?) -> Unit {
    override fun invoke(it: Date?) {
        tempDateFromState.value = it
    }
}
