/*
 * Resets the temporary course choice and both date bounds to null in one call, and can be passed
 * wherever a no-argument callback is expected.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState
import java.util.Date

internal class ClearAllFiltersAction(
    private val tempCourseState: MutableState<String?>,
    private val tempDateFromState: MutableState<Date?>,
    private val tempDateToState: MutableState<Date?>,
) : () -> Unit {
    override fun invoke() {
        tempCourseState.value = null
        tempDateFromState.value = null
        tempDateToState.value = null
    }
}
