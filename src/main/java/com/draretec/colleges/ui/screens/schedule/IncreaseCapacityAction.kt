/*
 * Raises the shared new-room capacity by one, stopping at 500, so a call at 500 does nothing.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class IncreaseCapacityAction(
    private val newRoomCapacity: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        if (newRoomCapacity.value < 500) {
            newRoomCapacity.value++
        }
    }
}
