/*
 * Callback that stores each Boolean it receives in the wrapped state, so anything reading that
 * state recomposes.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState

internal class ExpandedChangeHandler(
    private val expanded: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        expanded.value = value
    }
}
