/*
 * Sets the shared new-room type to the theoretical value, which a successful create also restores.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class SelectTheoreticalTypeAction(
    private val newRoomType: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        newRoomType.value = "theoretical"
    }
}
