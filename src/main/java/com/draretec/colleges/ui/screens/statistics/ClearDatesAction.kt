/*
 * Sets only the two temporary date bounds to null and leaves the course choice untouched, unlike
 * ClearAllFiltersAction.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState
import java.util.Date

internal class ClearDatesAction(
    private val tempDateFromState: MutableState<Date?>,
    private val tempDateToState: MutableState<Date?>,
) : () -> Unit {
    override fun invoke() {
        tempDateFromState.value = null
        tempDateToState.value = null
    }
}
