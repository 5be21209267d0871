/*
 * Lowers the shared new-room capacity by one, never below 1, so a call at 1 does nothing.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class DecreaseCapacityAction(
    private val newRoomCapacity: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        if (newRoomCapacity.value > 1) {
            newRoomCapacity.value--
        }
    }
}
